/*
 * Binder interface with a single onComplete callback that is handed a callbacks binder and a
 * service request.
 */
package app.auth;

import android.os.IInterface;

import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.IGmsCallbacks;

public interface SignInCallbacks extends IInterface {
    void onComplete(IGmsCallbacks callbacks, GetServiceRequest request);
}
