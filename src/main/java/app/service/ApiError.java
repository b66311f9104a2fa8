package app.service;

import com.google.android.gms.common.api.Status;

/**
 * An API call that failed with a Status.
 */
public class ApiError extends Exception {

    public ApiError(Status status) {
        super(status.getStatusCode() + ": " + (status.getStatusMessage() != null ? status.getStatusMessage() : ""));
    }
}
