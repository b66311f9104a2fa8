package base;

import android.support.v4.app.FragmentActivity;

/**
 * The base of every screen: a support-library FragmentActivity, so that the map fragments in the
 * layouts are found through getSupportFragmentManager().
 */
public class BaseActivity extends FragmentActivity {
}
