/*
 * Starts AddressStandIn and takes the launcher activity from the package manager's launch intent
 * for this package. It builds that activity through create, start and resume, then prints the
 * visible text of its content view as an indented tree. It also prints the options menu size and
 * writes the decor view as a PNG under target/.
 */
package kr.co.dortavik.s9juso;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.AddressStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): starts the stand-in servers, launches the manifest's launcher activity
 * the way Android does and prints what the main screen holds, with a screenshot in
 * target/main-screen.png. Not a test: it asserts nothing and the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AddressStandIn.start(0);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The pause lets other threads post their results back, and idling the main looper
        // delivers those posts before the views are read.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + launcher.getSimpleName() + " (" + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
        android.view.Menu menu = shadowOf(activity).getOptionsMenu();
        System.out.println("options menu: " + (menu == null ? "none" : menu.size() + " items"));

        View root = activity.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1×1, because createBitmap rejects a zero width or
        // height and the decor view may not have been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first, adding two spaces of indent per level, and prints each TextView
     * whose own visibility is VISIBLE. Visibility is checked on the view alone, so a visible
     * TextView inside a hidden group is still printed.
     */
    private static void print(View view, String indent) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
