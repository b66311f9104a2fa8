package app.auth;

import android.content.Context;
import android.util.SparseIntArray;

import com.google.android.gms.common.internal.Preconditions;

import app.availability.ApiAvailability;
import app.service.Api;

public class ServiceAvailabilityCache {

    private final SparseIntArray cache;
    private ApiAvailability apiAvailability;

    public ServiceAvailabilityCache(ApiAvailability apiAvailability2) {
        cache = new SparseIntArray();
        apiAvailability = Preconditions.checkNotNull(apiAvailability2);
    }

    public void clear() {
        cache.clear();
    }

    public int getAvailabilityCode(Context context, Api.ServiceInfo info) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(info);

        int i = 0;
        if (info.hasErrorCode()) {
            int errorCode = info.getErrorCode();
            int boardCode = cache.get(errorCode, -1);
            if (boardCode != -1) {
                return boardCode;
            }
            int i2 = 0;
            while (true) {
                if (i2 >= cache.size()) {
                    i = boardCode;
                    break;
                }
                int boardErrorCode = cache.keyAt(i2);
                // a cached higher code that was available implies this one is too
                if (boardErrorCode > errorCode && cache.get(boardErrorCode) == 0) {
                    break;
                }
                i2++;
            }
            if (i == -1) {
                i = apiAvailability.checkAvailability(context, errorCode);
            }
            cache.put(errorCode, i);
            return i;
        }
        return 0;
    }
}
