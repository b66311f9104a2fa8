/*
 * Wraps Android service binding behind one process-wide instance. getInstance creates that
 * instance lazily under lock. bind refuses when PackageUtils reports the intent's target package
 * as stopped and otherwise calls Context.bindService, while unbind forwards to
 * Context.unbindService.
 */
package connection;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import util.PackageUtils;

public class ConnectionTracker {
    private static volatile ConnectionTracker instance;

    /**
     * The volatile field plus the second null check inside the lock mean only one instance is
     * built, even when threads race on the first call.
     */
    public static ConnectionTracker getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ConnectionTracker();
                }
            }
        }

        return instance;
    }

    private ConnectionTracker() {
    }

    @SuppressLint("UntrackedBindService")
    public void unbind(Context context, ServiceConnection connection) {
        context.unbindService(connection);
    }

    private static final Object lock = new Object();

    public final boolean bind(Context context, String name, Intent intent, ServiceConnection connection, int flags) {
        // An intent with no explicit component skips the stopped-package check and is bound
        // directly.
        ComponentName component = intent.getComponent();
        boolean stopped = false;
        if (component != null)
            stopped = PackageUtils.isPackageStopped(context, component.getPackageName());
        if (stopped) {
            Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
            return false;
        }

        // The result is bindService's own; the false above is returned without calling it.
        return context.bindService(intent, connection, flags);
    }
}
