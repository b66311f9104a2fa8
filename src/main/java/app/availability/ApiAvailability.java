/*
 * Looks up the package named by SERVICES_PACKAGE through the PackageManager and compares its
 * versionCode with minVersion, answering one of the three status codes.
 */
package app.availability;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether Google Play services is installed at a given version or newer.
 */
public class ApiAvailability {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;

    static final String SERVICES_PACKAGE = "com.google.android.gms";

    public int checkAvailability(Context context, int minVersion) {
        try {
            int version = context.getPackageManager().getPackageInfo(SERVICES_PACKAGE, 0).versionCode;
            // The comparison is inclusive: versionCode 5 with minVersion 5 gives SUCCESS, while 4
            // gives SERVICE_VERSION_UPDATE_REQUIRED.
            return version >= minVersion ? SUCCESS : SERVICE_VERSION_UPDATE_REQUIRED;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }
}
