/*
 * Dialog redirect that launches its intent for a result through a lifecycle fragment rather than
 * an activity, using the stored request code; a null intent skips the launch, so the click only
 * dismisses the dialog.
 */
package app.auth;

import android.content.Intent;

import com.google.android.gms.common.api.internal.LifecycleFragment;

final class FragmentResolutionRedirect extends ResolutionDialogRedirect {

    private final Intent intent;
    private final LifecycleFragment fragment;
    private final int requestCode;

    FragmentResolutionRedirect(Intent intent, LifecycleFragment fragment, int requestCode) {
        this.intent = intent;
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    @Override
    public final void startResolution() {
        if (intent != null) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}
