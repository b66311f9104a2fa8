package app.service;

import com.google.android.gms.common.api.Status;

/**
 * An API call that failed with a Status that carries a resolution the user can start.
 */
public class ResolvableApiError extends ApiError {

    public ResolvableApiError(Status status) {
        super(status);
    }
}
