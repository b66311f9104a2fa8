package kr.co.dortavik.s9juso;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.AddressStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the app's tests: the stand-in servers, and waiting for the app's background work.
 */
final class TestSupport {
    private static AddressStandIn server;

    static AddressStandIn server() throws Exception {
        if (server == null) {
            server = AddressStandIn.start(0);
        }
        server.minVersion = 0;
        return server;
    }

    /**
     * Lets the main looper's clock go on.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Every text that the activity's screen shows, one a line.
     */
    static String texts(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Runs the main looper, its clock going on, until the condition holds: the app's requests run
     * on real background threads and answer on the main thread.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 5000);
    }

    static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
