/*
 * Robolectric tests of the four search screens against the local address server. open() starts a
 * screen with its "speech" extra. typeAndWait types into the search box and waits until both the
 * group count and the query label match the typed text, then returns the label. The failover test
 * closes the main host's port and watches JusoUtil's static host fields switch to the sub host and
 * back. Those fields are shared across tests, so the port is reopened in a finally block.
 */
package kr.co.dortavik.s9juso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.speech.RecognizerIntent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import kr.co.dortavik.ez_juso.R;
import stubs.AddressStandIn;

import static kr.co.dortavik.s9juso.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The four search screens: road-name autocomplete (and by voice), search, English, and around the
 * current position; and the failover to the sub host that their searches rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SuggActivityTest {

    @Before
    public void setUp() throws Exception {
        // Starts the server on first use and resets its minimum version.
        TestSupport.server();
    }

    private static <T extends SuggActivity> T open(Class<T> screen, boolean speech) {
        // With "speech" true, the screen starts voice recognition at once instead of waiting for
        // typed text.
        return Robolectric.buildActivity(screen, new Intent().putExtra("speech", speech)).setup().get();
    }

    private static String typeAndWait(SuggActivity activity, String text, int groups) throws Exception {
        ((EditText) activity.findViewById(R.id.searchBox)).setText(text);
        // Both checks are needed, because a count alone could match an earlier query's list. The
        // label prefix ties the list to this text: "테헤란 ▷ 2 건" starts with "테헤란".
        waitFor(() -> activity.adapter.getGroupCount() == groups && activity.queryText.getText().toString().startsWith(text));
        return activity.queryText.getText().toString();
    }

    @Test
    public void autocompleteListsHighlightsOpensAndKeeps() throws Exception {
        SuggActivity activity = open(SuggActivity.class, false);
        assertEquals("테헤란 ▷ 2 건", typeAndWait(activity, "테헤란", 2));
        // Group text is HTML, with the typed part wrapped in a red font tag.
        assertTrue(activity.adapter.getGroup(0).contains("<font color='#AF0000'>테헤란</font>로"));

        ExpandableListView list = activity.findViewById(R.id.el_list);
        // The group must be expanded before its child row can be clicked.
        list.expandGroup(0);
        list.performItemClick(null, 1, ExpandableListView.getPackedPositionForChild(0, 0));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The chosen address goes to the detail screen as a Serializable "jusoitem" extra.
        assertEquals("강남구 테헤란로 152", ((JusoItem) detail.getSerializableExtra("jusoitem")).doro);

        long group = ExpandableListView.getPackedPositionForGroup(0);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, group);
        assertEquals("즐겨찾기에 등록되었습니다", ShadowToast.getTextOfLatestToast());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, group);
        // A second long press on the same group must report the duplicate rather than add it
        // again.
        assertEquals("즐겨찾기에 이미 있습니다", ShadowToast.getTextOfLatestToast());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, ExpandableListView.getPackedPositionForChild(0, 0));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("테헤란로 152"));
    }

    @Test
    public void voiceFillsTheBoxAndSearches() throws Exception {
        SuggActivity activity = open(SuggActivity.class, true);
        // The recognizer is started for a result; receiveResult then feeds back the recognized
        // phrase.
        Intent recognizer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
        shadowOf(activity).receiveResult(recognizer, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("논현로 508"))));
        assertEquals("논현로 508", ((EditText) activity.findViewById(R.id.searchBox)).getText().toString());
        waitFor(() -> activity.adapter.getGroupCount() == 1);
        assertEquals("강남구 논현로 508", activity.adapter.getItem(0).doro);
    }

    @Test
    public void searchFindsWholeWordsOnDone() throws Exception {
        SearchActivity activity = open(SearchActivity.class, false);
        EditText box = activity.findViewById(R.id.searchBox);
        box.setText("테헤란로");
        // Half a second of idle shows that typing alone starts no search on this screen.
        TestSupport.idle(500);
        assertEquals(0, activity.adapter.getGroupCount());
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> activity.adapter.getGroupCount() == 2);

        box.setText("테헤란");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The partial word finds nothing; the label still updates to show zero results.
        waitFor(() -> activity.queryText.getText().toString().equals("테헤란 ▷ 0 건"));
    }

    @Test
    public void englishListsEnglishAddresses() throws Exception {
        SuggEnglishActivity activity = open(SuggEnglishActivity.class, false);
        typeAndWait(activity, "teheran", 2);
        // Typed in lower case, the match is highlighted as "Teheran", so matching ignores case.
        assertTrue(activity.adapter.getGroup(0).contains("<font color='#AF0000'>Teheran</font>-ro, Gangnam-gu"));
        TextView gubun = activity.adapter.getGroupView(0, false, null, activity.listView).findViewById(R.id.gubun);
        assertEquals("E", gubun.getText().toString());
    }

    @Test
    public void aroundThePositionNearestFirstWithDistances() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.4998);
        here.setLongitude(127.0349);
        LocationManager locationManager = (LocationManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // The last known position is set before open(), so it is in place when the screen starts.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        SuggCoordActivity activity = open(SuggCoordActivity.class, false);
        typeAndWait(activity, "역삼", 4);
        // Results are ordered nearest first: this address is 5 m from the set position.
        assertEquals("강남구 테헤란로 134", activity.adapter.getItem(0).doro);
        TextView distance = activity.adapter.getChildView(0, 0, false, null, activity.listView).findViewById(R.id.distance);
        assertEquals("↔ 5 m", distance.getText().toString());
    }

    @Test
    public void failedSearchMovesToTheSubHostAndBack() throws Exception {
        AddressStandIn server = TestSupport.server();
        SuggActivity activity = open(SuggActivity.class, false);
        String mainHost = JusoUtil.mainHost;
        // Closing the main port makes the next search fail, which shows the network toast and
        // switches currentHost to the sub host.
        server.close(mainHost, JusoUtil.mainPort);
        try {
            ((EditText) activity.findViewById(R.id.searchBox)).setText("논현로");
            waitFor(() -> "네트워크 상태가 좋지 않습니다".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(JusoUtil.subHost, JusoUtil.currentHost);
            // The search then succeeds through the sub host.
            typeAndWait(activity, "테헤란로", 2);
        } finally {
            // Reopened in finally so that a failure here does not leave the main host closed for
            // later tests.
            server.serve(mainHost, JusoUtil.mainPort);
        }
        JusoUtil.initServers(activity);
        // initServers checks the hosts again; up to 12 seconds are allowed for currentHost to
        // return to the main host.
        waitFor(() -> JusoUtil.currentHost.equals(mainHost), 12000);
    }

    @Test
    public void repeatedEmptyResultsShowTheNotFoundDialog() throws Exception {
        SuggActivity activity = open(SuggActivity.class, false);
        // Each round uses a new text, so each is a fresh query with no results. The dialog must be
        // absent before each round and present only after the fifth.
        for (int i = 1; i <= 5; i++) {
            assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
            typeAndWait(activity, "없는길" + i, 0);
        }
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
