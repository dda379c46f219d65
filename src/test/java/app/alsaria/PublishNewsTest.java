/*
 * Drives publishing news through the UI as a signed-in publisher. Each test opens the upload form
 * from the main drawer by way of the dashboard, fills it, publishes, and then reads what landed
 * under the "News" node of FirebaseDatabase. The helpers openNewsForm, fillForm, pick and
 * pickImage build up the form in that order. The uid set in signIn is what the stored
 * newsPublisherId and the dashboard's own-news list are checked against. One test also points
 * notifications at a local FcmServer and polls until its reply shows as a toast.
 */
package app.alsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;

import fcm.FcmServer;

/**
 * As a signed-in publisher: publish news, write its body, notify readers, and the publisher's
 * own news on the dashboard.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishNewsTest extends AppTest {

    /**
     * Id of the account created in signIn; the tests compare newsPublisherId and the dashboard's
     * filter with it.
     */
    private String uid;

    @Before
    public void signIn() {
        // FirebaseAuth.createUserWithEmailAndPassword stores the account and makes it the current
        // user at once, so getCurrentUser on the next line is not null; the returned task is not
        // awaited.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("editor@news.example", "secret");
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** From the drawer's "Dashboard" to the news form. */
    private static NewsUploadActivity openNewsForm() {
        MainActivity main = start(MainActivity.class, new Intent());
        // The form is reached only as a user would reach it: the drawer's "Dashboard" item first,
        // then the dashboard's "Upload News" entry.
        click(main.findViewById(R.id.navigation_view), "Dashboard");
        Activity dashboard = startNext(DashboardAdminActivity.class);
        click(dashboard.findViewById(R.id.dashboard_container), "Upload News");
        return (NewsUploadActivity) startNext(NewsUploadActivity.class);
    }

    /**
     * Fails the test unless the field's adapter really offers the suggestion, so a city or state
     * missing from the list is caught instead of being typed in freely; the loop stops at the
     * first match.
     */
    private static void pick(AutoCompleteTextView field, String suggestion) {
        ListAdapter suggestions = field.getAdapter();
        for (int i = 0; i < suggestions.getCount(); i++) {
            if (suggestions.getItem(i).equals(suggestion)) {
                field.setText(suggestion);
                return;
            }
        }
        throw new AssertionError(suggestion + " is not suggested");
    }

    /** Picks a photo in the gallery and lets the cropper return it. */
    private static void pickImage(NewsUploadActivity form) throws Exception {
        // A 320×200 solid blue PNG in the form's cache directory serves as the photo picked from
        // the gallery.
        File photo = new File(form.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        form.findViewById(R.id.newsImage).performClick();
        // The click starts a gallery request for a result; answering it with the photo's file URI
        // makes the form start the cropper, whose request is taken next.
        ShadowActivity.IntentForResult gallery = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult cropper = shadowOf(form).getNextStartedActivityForResult();
        // The cropper really runs on the form's request intent, and its own result code and intent
        // go back to the form, so the image the form keeps is the cropper's output.
        CropImageActivity crop = start(CropImageActivity.class, cropper.intent);
        shadowOf(form).receiveResult(cropper.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();
    }

    private static void fillForm(NewsUploadActivity form) throws Exception {
        ((EditText) form.findViewById(R.id.title)).setText("Metro opens");
        ((EditText) form.findViewById(R.id.author)).setText("Reporter");
        ((EditText) form.findViewById(R.id.content)).setText("The first line runs today.");
        ((Spinner) form.findViewById(R.id.categorySpinner)).setSelection(1);
        ((Spinner) form.findViewById(R.id.categorySpinner2)).setSelection(2);
        idle();
        pick((AutoCompleteTextView) form.findViewById(R.id.actCity), "Lucknow");
        pick((AutoCompleteTextView) form.findViewById(R.id.actState), "Uttar Pradesh");
        // The image comes last; pickImage clicks and answers activity results on this same form.
        pickImage(form);
    }

    @Test
    public void publishedNewsIsStoredWithEveryField() throws Exception {
        NewsUploadActivity form = openNewsForm();
        fillForm(form);
        form.findViewById(R.id.publish).performClick();
        idle();

        assertEquals("News Posted", toast());
        DataSnapshot news = read("News").getChildren().iterator().next();
        assertEquals("Metro opens", news.child("newsTitle").getValue());
        assertEquals("The first line runs today.", news.child("newsContent").getValue());
        assertEquals("Reporter", news.child("newsAuthor").getValue());
        assertEquals(uid, news.child("newsPublisherId").getValue());
        // Spinner positions 1 and 2, chosen in fillForm, are stored as "Entertainment" and
        // "Trending".
        assertEquals("Entertainment", news.child("Category").getValue());
        assertEquals("Trending", news.child("Category2").getValue());
        assertEquals("Lucknow", news.child("Locality").getValue());
        assertEquals("Uttar Pradesh", news.child("State").getValue());
        // newsDate must be a Long, which is also how FirebaseDatabase.normalize stores a written
        // Integer, Short or Byte.
        assertTrue(news.child("newsDate").getValue() instanceof Long);
        // newsImage holds a URI string, and its path must name a file that exists on disk.
        assertTrue(new File(Uri.parse((String) news.child("newsImage").getValue()).getPath()).isFile());
        // Ten keys: the nine fields checked above plus newsImage, so the record carries no other
        // field.
        assertEquals(10, ((Map<?, ?>) news.getValue()).size());

        // After publishing, the form starts DashboardAdminActivity. The mask limits the check to
        // FLAG_ACTIVITY_CLEAR_TASK, whatever other flags are set.
        Intent dashboard = shadowOf(form).getNextStartedActivity();
        assertEquals(DashboardAdminActivity.class.getName(), dashboard.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, dashboard.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // A fresh MainActivity must show the new item on tab 3, whose list is
        // entertainment_recycler_view, matching its "Entertainment" category.
        MainActivity main = start(MainActivity.class, new Intent());
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(3).select();
        idle();
        assertEquals(Arrays.asList("Metro opens"), titles(main.findViewById(R.id.entertainment_recycler_view)));
    }

    @Test
    public void formWithoutImageIsRefused() {
        NewsUploadActivity form = openNewsForm();
        ((EditText) form.findViewById(R.id.title)).setText("Metro opens");
        ((EditText) form.findViewById(R.id.author)).setText("Reporter");
        ((EditText) form.findViewById(R.id.content)).setText("The first line runs today.");
        // Title, author and content are filled, but there is no image, category, city or state.
        // Publishing must show the refusal toast and write nothing under "News".
        form.findViewById(R.id.publish).performClick();
        idle();
        assertEquals("Please fill all the entries", toast());
        assertFalse(read("News").exists());
    }

    @Test
    public void contentEditorFillsTheBody() {
        NewsUploadActivity form = openNewsForm();
        // Tapping the content field opens ContentEditorActivity. Its "done" button leads to a
        // newly started NewsUploadActivity whose content field carries the editor's HTML as
        // written, tags included.
        form.findViewById(R.id.content).performClick();
        Activity editor = startNext(ContentEditorActivity.class);
        ((EditText) editor.findViewById(R.id.editor)).setText("<p>Body</p>");
        editor.findViewById(R.id.done).performClick();
        NewsUploadActivity filled = (NewsUploadActivity) startNext(NewsUploadActivity.class);
        assertEquals("<p>Body</p>", ((TextView) filled.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void checkedNotificationIsSentToTheNewsTopic() throws Exception {
        FcmServer fcm = new FcmServer();
        // Points the fcm.url property at the local server. The finally block clears the property
        // and stops the server, so later tests see neither.
        System.setProperty("fcm.url", fcm.url());
        try {
            NewsUploadActivity form = openNewsForm();
            fillForm(form);
            // send_notification is clicked before publish so that publishing also sends a message.
            form.findViewById(R.id.send_notification).performClick();
            form.findViewById(R.id.publish).performClick();
            // The server's reply does not arrive within one idle, so the test polls: at most 200
            // rounds of 50 ms, about 10 s, idling each round until a toast with "message_id"
            // appears. String.valueOf turns a missing toast into "null" instead of throwing.
            for (int wait = 0; wait < 200 && !String.valueOf(toast()).contains("message_id"); wait++) {
                Thread.sleep(50);
                idle();
            }
            assertEquals("{\"message_id\":1}", toast());
            JSONObject message = new JSONObject(fcm.messages.get(0));
            assertEquals("/topics/News", message.getString("to"));
            assertEquals("Metro opens", message.getJSONObject("notification").getString("title"));
            DataSnapshot news = read("News").getChildren().iterator().next();
            // The message goes to the "News" topic. Its data carries the new record's push key as
            // id and the same image string as nImage, which ties the notification to the stored
            // news.
            assertEquals(news.getKey(), message.getJSONObject("data").getString("id"));
            assertEquals(news.child("newsImage").getValue(), message.getJSONObject("data").getString("nImage"));
        } finally {
            System.clearProperty("fcm.url");
            fcm.stop();
        }
    }

    @Test
    public void dashboardListsThePublishersOwnNewsNewestFirst() {
        // Two records by this publisher surround one by "another". Push keys sort in creation
        // order, so "My second" is the newest.
        addNews("My first", "newsPublisherId", uid);
        addNews("Someone else's", "newsPublisherId", "another");
        addNews("My second", "newsPublisherId", uid);
        Activity dashboard = start(DashboardAdminActivity.class, new Intent());
        RecyclerView list = dashboard.findViewById(R.id.newsRecyclerView);
        // Only the publisher's own news is listed, newest first; "Someone else's" is left out.
        assertEquals(Arrays.asList("My second", "My first"), titles(list));
        // A record added while the dashboard is open must appear at the top.
        // FirebaseDatabase.write posts the change to the main looper, so idle() is called before
        // the check.
        addNews("My third", "newsPublisherId", uid);
        idle();
        assertEquals(Arrays.asList("My third", "My second", "My first"), titles(list));
    }
}
