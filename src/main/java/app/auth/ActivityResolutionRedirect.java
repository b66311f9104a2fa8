/*
 * Dialog redirect that, on click, launches its intent for a result from an activity with the
 * stored request code; a null intent leaves only the dismissal that
 * ResolutionDialogRedirect.onClick performs.
 */
package app.auth;

import android.app.Activity;
import android.content.Intent;

final class ActivityResolutionRedirect extends ResolutionDialogRedirect {

    private final Intent intent;
    private final Activity activity;
    private final int requestCode;

    ActivityResolutionRedirect(Intent intent, Activity activity, int requestCode) {
        this.intent = intent;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void startResolution() {
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
