/*
 * Caches availability results per requested code so that repeated checks skip the ApiAvailability
 * call. A lookup first uses an exact cached entry, then treats the code as available when a higher
 * code is already cached as available, and only otherwise asks ApiAvailability; each answer
 * computed here is stored.
 */
package app.auth;

import android.content.Context;
import android.util.SparseIntArray;

import com.google.android.gms.common.internal.Preconditions;

import app.availability.ApiAvailability;
import app.service.Api;

public class ServiceAvailabilityCache {

    private final SparseIntArray cache;
    private ApiAvailability apiAvailability;

    public ServiceAvailabilityCache(ApiAvailability apiAvailability) {
        cache = new SparseIntArray();
        this.apiAvailability = Preconditions.checkNotNull(apiAvailability);
    }

    public void clear() {
        cache.clear();
    }

    public int getAvailabilityCode(Context context, Api.ServiceInfo info) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(info);

        // 0 is the available result; a ServiceInfo without an error code always gets it without
        // touching the cache.
        int availabilityCode = 0;
        if (info.hasErrorCode()) {
            int errorCode = info.getErrorCode();
            // -1 marks a miss, since get returns the given default when the key is absent.
            int cachedCode = cache.get(errorCode, -1);
            if (cachedCode != -1) {
                return cachedCode;
            }
            int index = 0;
            // SparseIntArray keeps its keys ascending; with {20: 0} cached, a request for 15 meets
            // key 20 and stops with the answer 0, while a request for 25 runs off the end, sets -1
            // and forces a real check.
            while (true) {
                if (index >= cache.size()) {
                    availabilityCode = cachedCode;
                    break;
                }
                int cachedErrorCode = cache.keyAt(index);
                // a cached higher code that was available implies this one is too
                if (cachedErrorCode > errorCode && cache.get(cachedErrorCode) == 0) {
                    break;
                }
                index++;
            }
            if (availabilityCode == -1) {
                availabilityCode = apiAvailability.checkAvailability(context, errorCode);
            }
            cache.put(errorCode, availabilityCode);
            return availabilityCode;
        }
        return 0;
    }
}
