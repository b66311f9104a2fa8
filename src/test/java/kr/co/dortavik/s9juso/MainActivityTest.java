/*
 * Robolectric tests of the main menu screen. They cover the version label, the scroll-arrow and
 * keep-screen toggles, the mail and share intents, and exit on a second back press. They also
 * check that each search button asks for a network when offline, that help and intro open with
 * their texts, and the location-permission path through request code 10. Each test builds a fresh
 * MainActivity, but the address server and JusoUtil's static fields live for the whole JVM, so
 * state such as the client key and the connection thread carries across tests.
 */
package kr.co.dortavik.s9juso;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.dortavik.ez_juso.R;

import static kr.co.dortavik.s9juso.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server is one process-wide instance, so its request log is emptied here. Otherwise
        // the wait for a "main/" entry could pass on a request left by an earlier test.
        TestSupport.server().logs.clear();
        // setup() runs the activity through create, start and resume, which is what starts the
        // app's first requests to the server.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void mainMenuShowsVersionAndWorks() throws Exception {
        assertEquals("Rev.147 /  Example Corp.", ((TextView) activity.findViewById(R.id.company)).getText().toString());
        // The startup requests run on background threads. waitFor keeps idling the main looper
        // until the log shows one whose path begins with "main/".
        waitFor(() -> TestSupport.server().logs.stream().anyMatch(l -> l.startsWith("main/")));
        // Once the startup exchange has run, JusoUtil holds a client key and a running connection
        // thread; both are static, so later tests see them too.
        assertNotNull(JusoUtil.clientKey);
        assertTrue(JusoUtil.connectionThread.isAlive());

        TextView arrow = activity.findViewById(R.id.scrollDirection);
        arrow.performClick();
        // Each click flips the arrow, so two clicks must give ∧ and then ∨.
        assertEquals("∧", arrow.getText().toString());
        arrow.performClick();
        assertEquals("∨", arrow.getText().toString());

        activity.findViewById(R.id.keepScreen).performClick();
        // The window flag is tested as a bit mask, since other window flags may be set alongside
        // it.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Toggling keep-screen also recolours labels; the expected colour comes from the resources
        // rather than a fixed number.
        assertEquals(activity.getResources().getColor(R.color.zipcode), ((TextView) activity.findViewById(R.id.company)).getCurrentTextColor());
        activity.findViewById(R.id.keepScreen).performClick();
        assertFalse((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(activity.getResources().getColor(R.color.touch), ((TextView) activity.findViewById(R.id.news)).getCurrentTextColor());

        activity.findViewById(R.id.goMail).performClick();
        // getNextStartedActivity takes the oldest recorded intent off the queue, so each click is
        // checked against its own intent.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.goShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The share text sits in the intent wrapped inside the chooser, not on the chooser itself.
        assertEquals(activity.getString(R.string.app_share),
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        activity.onBackPressed();
        // The first back press only warns with a toast and must leave the activity running.
        assertEquals(activity.getString(R.string.backexit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineEveryMenuAsksForNetwork() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app's connectivity check sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        int[] buttons = {R.id.goJusoAuto, R.id.goJusoSpeech, R.id.goJusoSearch, R.id.goJusoEnglish,
                R.id.goJusoCoord, R.id.goGpsSearch, R.id.goLandSearch, R.id.goLandSpeech};
        for (int button : buttons) {
            // The dialog record is reset per button, so a dialog left by the previous button
            // cannot satisfy the check.
            ShadowAlertDialog.reset();
            activity.findViewById(button).performClick();
            assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
            // Offline, no button may open its screen; the dialog is the only result.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void helpIntroAndExit() {
        activity.findViewById(R.id.goHelp).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        // The recorded intent is fed to a real HelpActivity so that its rendered texts can be
        // searched.
        HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        assertTrue(TestSupport.texts(helpActivity).contains("즐겨찾기"));
        activity.findViewById(R.id.goIntro).performClick();
        Intent intro = shadowOf(activity).getNextStartedActivity();
        IntroActivity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        assertTrue(TestSupport.texts(introActivity).contains("도로명 주소"));

        activity.findViewById(R.id.goExit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void locationPermissionFlow() {
        Application app = RuntimeEnvironment.getApplication();
        // Denying the permission forces the coordinate button to request it instead of opening its
        // screen.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.findViewById(R.id.goJusoCoord).performClick();
        // 10 is the request code that the results below are delivered with.
        assertEquals(10, shadowOf(activity).getLastRequestedPermission().requestCode);

        // With the rationale flag set, the GPS button shows an explaining dialog instead of
        // requesting the permission directly.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        activity.findViewById(R.id.goGpsSearch).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("GPS 권한 요청", dialog.getTitle().toString());

        activity.findViewById(R.id.goJusoCoord).performClick();
        // Intents recorded so far are cleared, so that only what the permission result starts is
        // checked below.
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(10, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("GPS 권한이 없습니다.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // a cancelled request gives no results at all
        ShadowToast.reset();
        // With zero-length arrays the handler must still take the denial path: same toast, no
        // screen started.
        activity.onRequestPermissionsResult(10, new String[0], new int[0]);
        assertEquals("GPS 권한이 없습니다.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onRequestPermissionsResult(10, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Only a granted result opens the coordinate search screen.
        assertEquals(SuggCoordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
