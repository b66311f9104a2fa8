/*
 * Checks that the tracker's bind refuses a service in a package installed with the stopped flag,
 * binding nothing, and that it binds one in an ordinary package and later unbinds it. installed()
 * registers a package with the shadow package manager under the given flags and returns an
 * explicit intent for a Service class in that package. The shadow context's bound and unbound
 * connection lists show what reached the framework.
 */
package connection;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTrackerTest {

    /**
     * The package info and its application info carry the same name, and the flags argument
     * decides the outcome below: FLAG_STOPPED for refusal and 0 for a normal bind.
     */
    private static Intent installed(String name, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return new Intent().setComponent(new ComponentName(name, name + ".Service"));
    }

    @Test
    public void refusesAStoppedPackageAndBindsOthers() {
        Application context = RuntimeEnvironment.getApplication();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        ConnectionTracker tracker = ConnectionTracker.getInstance();
        // The empty bound list in the next assertion shows that the refusal happens before
        // anything is bound on the context.
        assertFalse(tracker.bind(context, "t", installed("a.stopped", ApplicationInfo.FLAG_STOPPED), connection, Context.BIND_AUTO_CREATE));
        assertTrue(shadowOf(context).getBoundServiceConnections().isEmpty());
        assertTrue(tracker.bind(context, "t", installed("a.running", 0), connection, Context.BIND_AUTO_CREATE));
        assertTrue(shadowOf(context).getBoundServiceConnections().contains(connection));
        // unbind takes only the context and the connection, and the shadow records that connection
        // in its unbound list.
        tracker.unbind(context, connection);
        assertTrue(shadowOf(context).getUnboundServiceConnections().contains(connection));
    }
}
