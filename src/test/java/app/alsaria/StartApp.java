/*
 * Launches whatever activity the package manager names as the launcher entry for "app.alsaria" and
 * checks its tab strip and bottom menu. It then prints every visible text on the home screen and
 * saves a PNG of the drawn window to target/start.png, so the screen can be looked at as well as
 * tested.
 */
package app.alsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a launcher does (mvn -q test -Dtest=StartApp): prints what the home screen
 * shows and saves a picture of it to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("app.alsaria");
        // The launcher's component name is resolved to an Activity class, so the test follows the
        // manifest instead of naming MainActivity.
        Class<? extends Activity> start = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible; idle() then lets
        // posted work run before anything is read.
        Activity activity = Robolectric.buildActivity(start, launcher).setup().get();
        idle();

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // Thirteen tabs, so index 12 used below is the last one.
        assertEquals(13, tabs.getTabCount());
        assertEquals("आपके लिए", tabs.getTabAt(0).getText());
        assertEquals("लोकल", tabs.getTabAt(1).getText());
        assertEquals("अंतरराष्ट्रीय", tabs.getTabAt(12).getText());
        BottomNavigationView bottom = activity.findViewById(R.id.bottom_navigation);
        assertEquals(5, bottom.getMenu().size());
        assertEquals("Home", bottom.getMenu().getItem(0).getTitle());
        assertEquals("Account", bottom.getMenu().getItem(4).getTitle());

        View window = activity.getWindow().getDecorView();
        printTexts(window);
        // The bitmap takes the decor view's own laid-out size, so the picture matches the window.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The test fails if PNG encoding reports failure.
            assertTrue(picture.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Picture of the window: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Walks the tree depth first, parent before children. isShown requires the view and all
        // its ancestors to be visible, and empty texts are skipped, so only readable labels print,
        // indented by two spaces; buttons print too, being TextViews.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
