/*
 * Turns a Status into an ApiError, choosing the ResolvableApiError subtype when the status carries
 * a resolution.
 */
package app.auth;

import com.google.android.gms.common.api.Status;

import app.service.ApiError;
import app.service.ResolvableApiError;

public class StatusExceptionFactory {

    public static ApiError fromStatus(Status status) {
        if (status.hasResolution()) {
            return new ResolvableApiError(status);
        }
        return new ApiError(status);
    }
}
