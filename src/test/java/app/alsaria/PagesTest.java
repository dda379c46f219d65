/*
 * Tests three pages. The cricket web view is opened from the bottom navigation; About us and the
 * bug report form are opened from the drawer. A last test starts the bug report form directly, to
 * check that an incomplete report is refused.
 */
package app.alsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/**
 * The cricket page, About us and bug reports.
 */
public class PagesTest extends AppTest {

    /**
     * Taps the drawer entry on a fresh main screen. `startNext` checks that the app asked for
     * `page` and then starts it.
     */
    private static Activity openFromDrawer(String entry, Class<? extends Activity> page) {
        MainActivity main = start(MainActivity.class, new Intent());
        click(main.findViewById(R.id.navigation_view), entry);
        return startNext(page);
    }

    @Test
    public void cricketPageLoadsTheSeriesWithProgressAndBackHistory() {
        MainActivity main = start(MainActivity.class, new Intent());
        click(main.findViewById(R.id.bottom_navigation), "Cricket");
        WebView webView = main.findViewById(R.id.webView);
        View progress = main.findViewById(R.id.web_view_progress);
        // The web view must load the series page with JavaScript on.
        assertEquals("https://www.newsportal.example/series/", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // No page really loads under Robolectric, so the client's callbacks are called directly.
        // The progress view must show when a page starts and hide when it finishes.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://www.newsportal.example/series/", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://www.newsportal.example/series/");
        assertEquals(View.GONE, progress.getVisibility());

        // Robolectric's web view hands no key to its key listener: hand the back key as a phone's does
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        // With no history the listener must return false, leaving the back key to the activity.
        // Once the view can go back, it must consume the key and call goBack exactly once.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertFalse(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        shadowOf(webView).setCanGoBack(true);
        assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void aboutUsShowsTheCompanyAndThisYearsCopyright() {
        Activity about = openFromDrawer("About us", AboutUsActivity.class);
        View page = about.getWindow().getDecorView();
        assertNotNull(find(page, "News Provider That are Straight Forward In Actual News"));
        assertNotNull(find(page, "4"));
        assertNotNull(find(page, "Advertise with us"));
        // The logo comes from the about-page library's image view and is compared by the resource
        // it was created from.
        ImageView logo = about.findViewById(mehdi.sakout.aboutpage.R.id.image);
        assertEquals(R.drawable.logo2, shadowOf(logo.getDrawable()).getCreatedFromResId());

        // The year is read at run time, so the expected line always names the current year;
        // tapping it must toast the same text.
        String copyright = "Copyright © " + Calendar.getInstance().get(Calendar.YEAR) + " Alsaria";
        click(page, copyright);
        assertEquals(copyright, toast());
    }

    @Test
    public void bugReportOpensAMailWithNameAndError() {
        Activity report = openFromDrawer("Report a bug", BugReportActivity.class);
        ((EditText) report.findViewById(R.id.username)).setText("Asha");
        ((EditText) report.findViewById(R.id.error)).setText("The video tab is empty");
        report.findViewById(R.id.report).performClick();
        // A complete report becomes a view intent on a mailto address, with the name as subject
        // and the error as body.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:support@newsapp.example", mail.getDataString());
        assertEquals("Asha", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("The video tab is empty", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bugReportWithAnEmptyFieldIsRefused() {
        // Started without the drawer; only the name is filled, so the error field is empty.
        Activity report = start(BugReportActivity.class, new Intent());
        ((EditText) report.findViewById(R.id.username)).setText("Asha");
        report.findViewById(R.id.report).performClick();
        assertEquals("Please fill all the Entries", toast());
        // A refused report must start no activity at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
