/*
 * Dialog click listener that starts a resolution intent and then dismisses the dialog. The two
 * factories pick the subclass that launches the intent from an activity or from a lifecycle
 * fragment, and onClick calls that subclass's startResolution, logging a missing target activity
 * instead of letting it escape.
 */
package app.auth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.internal.LifecycleFragment;

public abstract class ResolutionDialogRedirect implements DialogInterface.OnClickListener {
    public static ResolutionDialogRedirect createForActivity(Activity activity, Intent intent, int requestCode) {
        return new ActivityResolutionRedirect(intent, activity, requestCode);
    }

    public static ResolutionDialogRedirect createForFragment(LifecycleFragment fragment, Intent intent, int requestCode) {
        return new FragmentResolutionRedirect(intent, fragment, requestCode);
    }

    protected abstract void startResolution();

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        try {
            startResolution();
        } catch (ActivityNotFoundException e) {
            Log.e("DialogRedirect", "Failed to start resolution intent", e);
        } finally {
            // Dismissal sits in finally, so the dialog closes even when starting the intent
            // throws.
            dialogInterface.dismiss();
        }
    }
}
