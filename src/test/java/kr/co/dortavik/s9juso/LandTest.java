/*
 * Runs the lot search, related-land and lot detail screens against the local server, waiting on
 * their background replies with waitFor. Several tests point JusoUtil's static ports at a silent
 * or closed socket and restore them in finally, because every later test uses the same ports. The
 * not-found and update cases rely on the server's state, which TestSupport.server() hands back.
 */
package kr.co.dortavik.s9juso;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import kr.co.dortavik.ez_juso.R;

import static kr.co.dortavik.s9juso.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Land lots: the lot search (and by voice), the related land of an address and the lot detail.
 */
@RunWith(RobolectricTestRunner.class)
public class LandTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        JusoUtil.initServers(RuntimeEnvironment.getApplication());
    }

    /**
     * With the "speech" extra true, the screen starts voice recognition as soon as it opens.
     */
    private static LandSuggestActivity open(boolean speech) {
        return Robolectric.buildActivity(LandSuggestActivity.class, new Intent().putExtra("speech", speech)).setup().get();
    }

    /**
     * Waits for both conditions because a matching group count alone may still belong to the
     * previous query. Returns the header text, for example "역삼동 ▷ 5 건".
     */
    private static String type(LandSuggestActivity activity, String text, int groups) throws Exception {
        ((EditText) activity.findViewById(R.id.searchBox)).setText(text);
        waitFor(() -> activity.adapter.getGroupCount() == groups && activity.queryText.getText().toString().startsWith(text));
        return activity.queryText.getText().toString();
    }

    @Test
    public void landSearchSuggestsSearchesExactlyAndOpensTheDetail() throws Exception {
        LandSuggestActivity activity = open(false);
        assertEquals("역삼동 ▷ 5 건", type(activity, "역삼동", 5));
        assertEquals("서울특별시 강남구 역삼동 737", activity.adapter.getItem(0).juso);
        assertEquals("서울특별시 강남구 역삼동 산735", activity.adapter.getItem(3).juso);

        EditText box = activity.findViewById(R.id.searchBox);
        box.setText("역삼동 73");
        // IME_ACTION_DONE runs the exact search, marked "(정밀검색)" in the header. "역삼동 73" finds
        // nothing there, while "역삼동 737" finds one lot.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> activity.queryText.getText().toString().equals("역삼동 73 ▷ 0 건 (정밀검색)"));
        box.setText("역삼동 737");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> activity.queryText.getText().toString().equals("역삼동 737 ▷ 1 건 (정밀검색)"));

        ExpandableListView list = activity.findViewById(R.id.el_list);
        TextView size = activity.adapter.getChildView(0, 0, false, null, list).findViewById(R.id.sizeValue);
        // The child view shows the lot area with a thousands separator, one decimal and the ㎡
        // unit.
        assertEquals("2,870.4 ㎡", size.getText().toString());
        list.performItemClick(null, 1, ExpandableListView.getPackedPositionForChild(0, 0));
        LandItem item = (LandItem) shadowOf(activity).getNextStartedActivity().getSerializableExtra("landitem");
        assertEquals("1168010100107370000", item.id);

        // This lot has no coordinate, so clicking its child only shows a toast and starts nothing.
        type(activity, "역삼동 740", 1);
        list.expandGroup(0);
        list.performItemClick(null, 1, ExpandableListView.getPackedPositionForChild(0, 0));
        assertEquals("해당 주소는 좌표 정보가 없습니다", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Clearing the box brings back the help view and the clipboard prompt in the header.
        activity.clearSearchBox(null);
        assertEquals(View.VISIBLE, activity.helpView.getVisibility());
        assertEquals(activity.getString(R.string.add_clipboard), activity.queryText.getText().toString());
    }

    @Test
    public void landSearchNotFoundNoAnswerAndUpdate() throws Exception {
        LandSuggestActivity activity = open(false);
        // The not-found dialog appears only after the fifth search in a row with no result, and
        // the check inside the loop proves none appeared earlier.
        for (int i = 1; i <= 5; i++) {
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            type(activity, "없는동 " + i, 0);
        }
        assertEquals("지번을 찾을 수 없습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().trim());

        int landPort = JusoUtil.landPort;
        // The socket accepts one connection and never replies, so the search gets no answer and
        // shows the poor-network toast.
        try (ServerSocket silent = new ServerSocket(0)) {
            Thread closer = new Thread(() -> {
                try (Socket s = silent.accept()) {
                    // read() blocks until the client closes, or until the socket is closed when
                    // the try-with-resources ends.
                    s.getInputStream().read();
                } catch (Exception ignored) {
                }
            });
            closer.start();
            JusoUtil.landPort = silent.getLocalPort();
            ((EditText) activity.findViewById(R.id.searchBox)).setText("보람동");
            waitFor(() -> "네트워크 상태가 좋지 않습니다".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            JusoUtil.landPort = landPort;
        }

        // Raising the server's minimum version makes the next search show the update view.
        TestSupport.server().minVersion = 200;
        ((EditText) activity.findViewById(R.id.searchBox)).setText("우동");
        waitFor(() -> activity.updateView.getVisibility() == View.VISIBLE);
    }

    @Test
    public void landVoiceJoinsTheLotNumber() throws Exception {
        LandSuggestActivity activity = open(true);
        Intent recognizer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
        shadowOf(activity).receiveResult(recognizer, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("보람동 14 다시 1"))));
        assertEquals("보람동 14-1", ((EditText) activity.findViewById(R.id.searchBox)).getText().toString());
        waitFor(() -> activity.adapter.getGroupCount() == 1);
        assertEquals("세종특별자치시 보람동 14-1", activity.adapter.getItem(0).juso);
    }

    @Test
    public void aGivenLotFillsTheBoxFromItsLotNumber() {
        LandSuggestActivity activity = Robolectric.buildActivity(LandSuggestActivity.class,
                new Intent().putExtra("jibun", " 역삼동 737 강남파이낸스센터")).setup().get();
        assertEquals("역삼동 737", ((EditText) activity.findViewById(R.id.searchBox)).getText().toString());
    }

    /**
     * Opens related land for the 테헤란로 134 address with the given juso_no. It waits until either
     * the header holds only the address or the adapter has groups, and callers then read the
     * header, message or list.
     */
    private static RJibunSuggestActivity related(String jusoNo) throws Exception {
        JusoItem address = DetailActivityTest.found("테헤란로 134");
        address.juso_no = jusoNo;
        RJibunSuggestActivity activity = Robolectric.buildActivity(RJibunSuggestActivity.class,
                new Intent().putExtra("jusoitem", address)).setup().get();
        waitFor(() -> activity.queryView.getText().toString().equals("서울 강남구 테헤란로 134")
                || activity.adapter.getGroupCount() > 0);
        return activity;
    }

    @Test
    public void relatedLandOfAnAddress() throws Exception {
        RJibunSuggestActivity activity = related("116803122002");
        assertEquals("서울 강남구 테헤란로 134\n관련 토지 정보 2 건 (참고용으로만 사용하세요)", activity.queryView.getText().toString());
        assertEquals("서울특별시 강남구 역삼동 735-3", activity.adapter.getGroup(0));
        // Group 1 is expanded on open, and the click names its first child through the packed id.
        // The started detail carries a LandInfo under "rjibunitem".
        assertTrue(activity.listView.isGroupExpanded(1));
        activity.listView.performItemClick(null, 3, ExpandableListView.getPackedPositionForChild(1, 0));
        LandInfo land = (LandInfo) shadowOf(activity).getNextStartedActivity().getSerializableExtra("rjibunitem");
        assertEquals("서울특별시 강남구 테헤란로 134", land.doro_juso);

        // juso_no "0" finds no related land, and the message view says so.
        assertTrue(related("0").messageView.getText().toString().startsWith("관련토지 정보를 찾을 수 없습니다."));
        int port = JusoUtil.rjibunPort;
        // The socket is closed as soon as its port is read, leaving a port with no listener, so
        // the request fails and the no-reply message shows.
        try (ServerSocket unused = new ServerSocket(0)) {
            JusoUtil.rjibunPort = unused.getLocalPort();
        }
        try {
            assertEquals("서버에서 응답이 없습니다.", related("116803122002").messageView.getText().toString());
        } finally {
            JusoUtil.rjibunPort = port;
        }
    }

    private static GoogleMap map(LandDetailActivity activity) {
        // The map arrives through a callback, and idling lets it fill the array. A null return
        // means the callback never ran.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        TestSupport.idle(10);
        return map[0];
    }

    @Test
    public void landDetailShowsTheLotAndItsShape() throws Exception {
        // Gets a real LandItem by searching the land API for the exact lot and parsing the reply.
        LandItem lot = JusoUtil.parseSuggestResult(JusoUtil.searchLandApi("역삼동 737", null, 10, false)).values[0];
        LandDetailActivity activity = Robolectric.buildActivity(LandDetailActivity.class,
                new Intent().putExtra("landitem", lot)).setup().get();
        assertEquals("2,870.4", ((TextView) activity.findViewById(R.id.size)).getText().toString());
        assertEquals("강남파이낸스센터", ((TextView) activity.findViewById(R.id.doro)).getText().toString());
        assertEquals("법인", ((TextView) activity.findViewById(R.id.oname)).getText().toString());
        GoogleMap map = map(activity);
        waitFor(() -> !map.polygons.isEmpty());
        // The lot's shape is drawn as one polygon of 5 points, and the camera centres on the lot's
        // longitude at zoom 17.
        assertEquals(5, map.polygons.get(0).getPoints().size());
        assertEquals(127.0363965, map.cameraTarget.longitude, 1e-6);
        assertEquals(17f, map.cameraZoom, 0);

        // The hybrid button sets the satellite map type, and the normal button sets it back.
        activity.findViewById(R.id.changeHybridMap).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        activity.findViewById(R.id.changeNormalMap).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        activity.findViewById(R.id.copyPNU).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1168010100107370000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.findViewById(R.id.sendAll).performClick();
        assertEquals(lot.getTextJuso(), ((Intent) shadowOf(activity).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Index 1 of the related land for 테헤란로 134 is the 산735 lot, opened under "rjibunitem"
        // instead of "landitem".
        LandInfo forest = related("116803122002").adapter.getLand(1);
        LandDetailActivity without = Robolectric.buildActivity(LandDetailActivity.class,
                new Intent().putExtra("rjibunitem", forest)).setup().get();
        assertEquals("서울특별시 강남구 역삼동 산735", ((TextView) without.findViewById(R.id.jibun)).getText().toString());
        GoogleMap plain = map(without);
        // This lot gets a marker but no shape, so no polygon is drawn.
        waitFor(() -> !plain.markers.isEmpty());
        assertTrue(plain.polygons.isEmpty());
    }
}
