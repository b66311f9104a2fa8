/*
 * Drives the address detail screen, built from the first result of a real search against the local
 * server. It covers the fields shown, each copy button's clipboard text, sharing, adding to
 * favorites twice, the related-land button, the map marker and its long click, and the navigation
 * buttons that either start an app or offer its install. setUp starts the server and points
 * JusoUtil at it before every test. The other screen tests reuse found() to get a parsed item.
 */
package kr.co.dortavik.s9juso;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.dortavik.ez_juso.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        JusoUtil.initServers(RuntimeEnvironment.getApplication());
    }

    /**
     * Searches through the server and parses the reply. Taking index 0 assumes at least one match,
     * so an empty result fails with an index error.
     */
    static JusoItem found(String query) {
        return JusoUtil.parseSearchResult(JusoUtil.searchAddress(query)).items.get(0);
    }

    /**
     * Passes the item under the "jusoitem" extra and runs the activity through create, start and
     * resume.
     */
    private static DetailActivity open(JusoItem item) {
        return Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("jusoitem", item)).setup().get();
    }

    private static String text(DetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first clip item's text after the click. This assumes the click put a clip on the
     * clipboard, which the English-less test shows need not happen.
     */
    private static String clicked(DetailActivity activity, int button) {
        activity.findViewById(button).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void detailShowsCopiesSharesAndKeeps() {
        DetailActivity activity = open(found("테헤란로 152"));
        assertEquals("06236", text(activity, R.id.zipcode));
        // The six-digit code is shown in parentheses with a dash after the third digit.
        assertEquals("(135-984)", text(activity, R.id.zipcd6));
        assertEquals("서울특별시 강남구 테헤란로 152", text(activity, R.id.doro));
        assertEquals("서울특별시 강남구 역삼동 737 강남파이낸스센터", text(activity, R.id.jibun));
        assertEquals("152, Teheran-ro, Gangnam-gu, Seoul, 06236, Republic of Korea", text(activity, R.id.engjuso));
        assertEquals("법정동: 역삼동 (1168010100)\n행정동: 역삼1동 (1168064000)", text(activity, R.id.dong));
        assertEquals("소포: 강남(2) 역삼(16) 301 11 -가-\n통상: 강남(1) 역삼(06) 101 05", text(activity, R.id.postcode));

        assertEquals("06236", clicked(activity, R.id.copyZipcode));
        // The coordinate copies as "lat,lon" with the item's full precision.
        assertEquals("37.5000776,127.0363965", clicked(activity, R.id.copyCoordinate));
        assertEquals("06236\n서울특별시 강남구 테헤란로 152", clicked(activity, R.id.copyDoro));
        assertEquals("서울특별시 강남구 역삼동 737 강남파이낸스센터", clicked(activity, R.id.copyJibun));
        assertEquals("152, Teheran-ro, Gangnam-gu, Seoul, 06236, Republic of Korea", clicked(activity, R.id.copyEngJuso));
        assertEquals(text(activity, R.id.dong), clicked(activity, R.id.copyDong));
        assertEquals(text(activity, R.id.postcode), clicked(activity, R.id.copyPostcode));
        // copyAll puts getTextJuso on the clipboard, and its toast is the only copy toast this
        // test checks.
        assertEquals(activity.juso.getTextJuso(), clicked(activity, R.id.copyAll));
        assertEquals("전체주소가 클립보드에 복사되었습니다", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.sendAll).performClick();
        // Sharing starts a chooser whose EXTRA_INTENT carries the same text as copyAll.
        assertEquals(activity.juso.getTextJuso(), ((Intent) shadowOf(activity).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        activity.findViewById(R.id.addFavorite).performClick();
        assertEquals("즐겨찾기에 등록되었습니다", ShadowToast.getTextOfLatestToast());
        // A second add of the same item is detected and reported as already stored.
        activity.findViewById(R.id.addFavorite).performClick();
        assertEquals("즐겨찾기에 이미 있습니다", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.goLand).performClick();
        assertEquals(RJibunSuggestActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The map arrives through a callback, and idling gives that callback the chance to fill
        // map[0] before it is read.
        TestSupport.idle(10);
        assertEquals(37.5000776, map[0].markers.get(0).getPosition().latitude, 0);
        Locale locale = Locale.getDefault();
        // A German default locale uses a decimal comma. The expected "37.500078,127.036397" shows
        // the coordinate is still written with points, rounded to six decimals: 37.5000776 becomes
        // 37.500078 and 127.0363965 becomes 127.036397.
        Locale.setDefault(Locale.GERMANY);
        try {
            map[0].longClickListener.onMapLongClick(map[0].markers.get(0).getPosition());
        } finally {
            Locale.setDefault(locale);
        }
        Intent around = shadowOf(activity).getNextStartedActivity();
        assertEquals(LongClickMapActivity.class.getName(), around.getComponent().getClassName());
        assertEquals("37.500078,127.036397", around.getStringExtra("coordinate"));
    }

    @Test
    public void anAddressWithoutEnglishCopiesNoEnglish() {
        JusoItem item = found("테헤란로 152");
        // Without English text the copy button sets no clip, so the clipboard stays null.
        item.english = null;
        DetailActivity activity = open(item);
        activity.findViewById(R.id.copyEngJuso).performClick();
        assertNull(((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip());
    }

    @Test
    public void navigationAppsOpenOrOfferTheirInstall() {
        DetailActivity activity = open(found("테헤란로 152"));
        activity.findViewById(R.id.gotoCar).performClick();
        // No navigation app is installed here, so the car button offers an install dialog instead
        // of starting one.
        ShadowAlertDialog kakao = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("카카오맵 설치", kakao.getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(10);
        // Confirming the install starts a view of the URI held in the daummap string resource.
        assertEquals(Uri.parse(activity.getString(R.string.daummap)), shadowOf(activity).getNextStartedActivity().getData());
        for (int button : new int[]{R.id.gotoPublic, R.id.gotoWalk, R.id.gotoRoadView}) {
            ShadowAlertDialog.reset();
            activity.findViewById(button).performClick();
            assertEquals("카카오맵 설치", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }
        activity.findViewById(R.id.gotoNaver).performClick();
        assertEquals("네이버지도 앱 설치", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        activity.findViewById(R.id.gotoTmap).performClick();
        // For this button and the generic map button there is no install dialog, only a not-found
        // toast.
        assertEquals("Tmap을 찾을 수 없습니다.", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.gotoMap).performClick();
        assertEquals("지도앱을 찾을 수 없습니다.", ShadowToast.getTextOfLatestToast());

        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:37.5000776,127.0363965"));
        ComponentName mapApp = new ComponentName("a.map.app", "a.map.app.MapActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("geo");
        // Registering an activity that handles geo: view intents lets the map button start it,
        // with the item's coordinate as the geo URI.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mapApp);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mapApp, filter);
        activity.findViewById(R.id.gotoMap).performClick();
        assertEquals(geo.getData(), shadowOf(activity).getNextStartedActivity().getData());

        JusoItem noCoordinate = found("테헤란로 152");
        // With the coordinate removed, the car button only shows a toast saying the address has no
        // coordinate.
        noCoordinate.coordinate = null;
        DetailActivity without = open(noCoordinate);
        without.findViewById(R.id.gotoCar).performClick();
        assertEquals("해당 주소는 좌표 정보가 없습니다", ShadowToast.getTextOfLatestToast());
    }
}
