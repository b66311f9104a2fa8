/*
 * Robolectric tests of the GPS map screen and the long-press map screen, both run against the
 * local address server. map() asks the fragment for its GoogleMap and idles the looper so that the
 * async callback runs. fix() pushes a GPS location through the LocationManager shadow. Searches
 * answer from background threads, so each check waits with waitFor. The GoogleMap here exposes its
 * circles, markers and long-click listener as fields, which the tests read and call directly.
 */
package kr.co.dortavik.s9juso;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import base.BaseActivity;
import kr.co.dortavik.ez_juso.R;

import static kr.co.dortavik.s9juso.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The GPS map and the long-press map: addresses within a radius of a point.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {
    /**
     * The same point is used as the GPS fix and, as "37.5000776,127.0363965", as the long-press
     * screen's coordinate extra, so both screens find the same three addresses.
     */
    static final LatLng TEHERAN_152 = new LatLng(37.5000776, 127.0363965);

    @Before
    public void setUp() throws Exception {
        // Called only to start the server once and reset its minimum version.
        TestSupport.server();
        // Granting the permission up front lets the GPS screen ask for updates without the
        // permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static GoogleMap map(BaseActivity activity, int id) {
        // A one-element array lets the lambda hand the map out; it stays null if the callback
        // never runs within the idle.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(id)).getMapAsync(m -> map[0] = m);
        // getMapAsync delivers on the main looper, so the clock must move before the map can be
        // read.
        TestSupport.idle(10);
        return map[0];
    }

    private static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation reaches every listener registered on the GPS provider, which is where
        // the location client passes the app's requests.
        shadowOf(locationManager).simulateLocation(location);
        TestSupport.idle(10);
    }

    @Test
    public void gpsMapSearchesAroundTheFix() throws Exception {
        GpsGoogleMapActivity activity = Robolectric.buildActivity(GpsGoogleMapActivity.class).setup().get();
        GoogleMap map = map(activity, R.id.gpsmap);
        fix(TEHERAN_152.latitude, TEHERAN_152.longitude);
        // At the default radius, three addresses lie around the fix.
        waitFor(() -> activity.resultAdapter.getGroupCount() == 3);
        assertEquals("▷ 3 건", activity.searchedQueryText.getText().toString());
        assertEquals("현재 위치를 기준으로 주소를 찾았습니다.", ShadowToast.getTextOfLatestToast());
        // The circle drawn around the fix has the 300 m search radius.
        assertEquals(300.0, map.circles.get(0).getRadius(), 0);
        assertEquals("Here", map.markers.get(0).getTitle());
        // getGroupView builds row 1 directly, so its distance label can be read without laying out
        // the list.
        TextView distance = activity.resultAdapter.getGroupView(1, false, null, activity.resultList).findViewById(R.id.distance);
        assertEquals("↔ 131 m", distance.getText().toString());

        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // The listener is driven by hand: a progress of 860 is saved as 900 in the "progress"
        // preference, and stopping the drag repeats the search at the new radius, which finds four
        // addresses.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 860, true);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals("반경이 변경되어 주소를 다시 찾았습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(900, PreferenceManager.getDefaultSharedPreferences(activity).getInt("progress", 0));
        waitFor(() -> activity.resultAdapter.getGroupCount() == 4);

        // A long press moves the search centre to that point, where two addresses are found.
        map.longClickListener.onMapLongClick(new LatLng(35.1587610, 129.1603810));
        waitFor(() -> activity.resultAdapter.getGroupCount() == 2);
        assertEquals("해운대구 해운대해변로 264", activity.resultAdapter.getItem(0).doro);
        View back = activity.findViewById(R.id.userLocation);
        // The back-to-my-location button shows while the centre is away from the fix; clicking it
        // searches around the fix again, keeping the 900 radius and so giving four addresses.
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        waitFor(() -> activity.resultAdapter.getGroupCount() == 4);

        ExpandableListView list = activity.resultList;
        list.performItemClick(null, 1, ExpandableListView.getPackedPositionForGroup(1));
        // Clicking a group adds a marker titled with that group's address after the fix marker.
        assertEquals("강남구 테헤란로 134", map.markers.get(1).getTitle());
        list.performItemClick(null, 2, ExpandableListView.getPackedPositionForChild(1, 0));
        assertEquals(DetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A long press on a group adds a favourite, and one on a child shares through a chooser.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, ExpandableListView.getPackedPositionForGroup(0));
        assertEquals("즐겨찾기에 등록되었습니다", ShadowToast.getTextOfLatestToast());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, ExpandableListView.getPackedPositionForChild(0, 0));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // Menu item id 1 opens the autocomplete search screen.
        activity.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(SuggActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAddressTappedBeforeTheMapIsReadyStillOpens() {
        // Only create() is run and the servers are set up by hand, so the list is filled before
        // any map exists; the click must still expand the group.
        GpsGoogleMapActivity activity = Robolectric.buildActivity(GpsGoogleMapActivity.class).create().get();
        JusoUtil.initServers(activity);
        activity.resultAdapter.setResult(JusoUtil.parseSearchResult(JusoUtil.searchAddress("테헤란로 152")));
        activity.resultAdapter.notifyDataSetChanged();
        activity.resultList.performItemClick(null, 0, ExpandableListView.getPackedPositionForGroup(0));
        assertTrue(activity.resultList.isGroupExpanded(0));
    }

    @Test
    public void aFixOutsideKoreaSendsNothing() {
        GpsGoogleMapActivity activity = Robolectric.buildActivity(GpsGoogleMapActivity.class).setup().get();
        GoogleMap map = map(activity, R.id.gpsmap);
        // The request count is taken before the fix, so it can show that no search was sent.
        int requests = JusoUtil.requestCounter;
        fix(48.8566, 2.3522);
        assertEquals("대한민국 내의 좌표가 아닙니다", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, JusoUtil.requestCounter);
        // A fix outside Korea keeps its one marker but draws no circle.
        assertEquals(1, map.markers.size());
        assertTrue(map.circles.isEmpty());
    }

    @Test
    public void longPressMapSearchesAroundTheCoordinate() throws Exception {
        LongClickMapActivity activity = Robolectric.buildActivity(LongClickMapActivity.class,
                new Intent().putExtra("coordinate", "37.5000776,127.0363965")).setup().get();
        GoogleMap map = map(activity, R.id.gpsmap);
        waitFor(() -> activity.adapter.getGroupCount() == 3);
        // This screen's count label has no "▷", unlike the GPS screen.
        assertEquals("3 건", activity.searchedQueryText.getText().toString());
        assertEquals(300.0, map.circles.get(0).getRadius(), 0);

        // a device whose numbers use a decimal comma searches all the same
        Locale locale = Locale.getDefault();
        // The default locale is JVM-wide. Under German rules, decimals print with a comma, so
        // coordinate text must not be formatted with the default locale; the finally block
        // restores it for the other tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            map.longClickListener.onMapLongClick(new LatLng(36.4800121, 127.2890691));
            waitFor(() -> activity.adapter.getGroupCount() == 1);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("한누리대로 2130", activity.adapter.getItem(0).doro);
    }

    @Test
    public void longPressMapClosesOnABadCoordinate() {
        LongClickMapActivity activity = Robolectric.buildActivity(LongClickMapActivity.class,
                new Intent().putExtra("coordinate", "37.5;127.0")).setup().get();
        assertEquals("잘못된 접근입니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
