/*
 * Covers the favorites screen over rows stored by FavoriteDao. It checks the list in newest-first
 * order, opening an entry, and deleting one entry by long click or all entries with the delete
 * button, each after confirming a dialog. It also checks the cap of 100 shown entries, with a
 * toast when more are stored.
 */
package kr.co.dortavik.s9juso;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListView;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        JusoUtil.initServers(RuntimeEnvironment.getApplication());
    }

    /**
     * Opens and closes its own DAO around the inserts, adding the items in argument order.
     */
    private static void save(JusoItem... items) {
        FavoriteDao dao = new FavoriteDao(RuntimeEnvironment.getApplication());
        dao.open();
        for (JusoItem item : items) {
            dao.addItem(item);
        }
        dao.close();
    }

    private static String count(FavoriteActivity activity) {
        return ((TextView) activity.findViewById(R.id.favoriteCount)).getText().toString();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(10);
    }

    @Test
    public void favoritesListDeleteOneAndAll() {
        JusoItem first = DetailActivityTest.found("테헤란로 152");
        save(first, DetailActivityTest.found("한누리대로 2130"));
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        assertEquals("즐겨찾기: 2 건", count(activity));
        // Index 1 holds the item saved first, so the list runs newest first.
        JusoItem latest = activity.adapter.getItem(1);
        assertEquals(first.getStringJuso(), latest.getStringJuso());

        ExpandableListView list = activity.findViewById(R.id.el_favorite);
        list.expandGroup(1);
        // With only group 1 expanded, flat position 2 is its first child (group 0, group 1, child
        // 0), and the packed id names the same child.
        list.performItemClick(null, 2, ExpandableListView.getPackedPositionForChild(1, 0));
        assertEquals("강남구 테헤란로 152", ((JusoItem) shadowOf(activity).getNextStartedActivity().getSerializableExtra("jusoitem")).doro);
        // A long click on group 0, the newest entry, asks for deletion, and confirm() presses the
        // dialog's positive button.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, ExpandableListView.getPackedPositionForGroup(0));
        confirm();
        assertEquals("즐겨찾기: 1 건", count(activity));
        assertEquals(first.doro, activity.adapter.getItem(0).doro);

        activity.findViewById(R.id.deleteAll).performClick();
        confirm();
        assertEquals("모두 삭제되었습니다", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noFavorite).getVisibility());
        // After deleting everything, a freshly built screen has a null favorites field rather than
        // an empty list.
        assertNull(Robolectric.buildActivity(FavoriteActivity.class).setup().get().favorites);
    }

    @Test
    public void onlyTheLatestHundredAreShown() {
        JusoItem item = DetailActivityTest.found("테헤란로 152");
        // i runs from 0 to 100, so 101 rows are stored, each with its own juso_no, and all 101
        // appear in the total.
        for (int i = 0; i <= 100; i++) {
            item.juso_no = "n" + i;
            save(item);
        }
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        assertEquals("즐겨찾기: 100 / 101 건", count(activity));
        assertEquals("최근 등록한 100개만 보여줍니다.", ShadowToast.getTextOfLatestToast());
        // "n100", saved last, heads the list.
        assertEquals("n100", activity.adapter.getItem(0).juso_no);
    }
}
