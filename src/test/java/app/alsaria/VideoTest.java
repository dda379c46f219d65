/*
 * Checks the video side of the app and the search screen. The tests cover storing an uploaded
 * video, listing the "Videos" node page by page on the video tab, showing an error when offline,
 * and finding news and videos by title. addVideo writes records straight into FirebaseDatabase
 * without the upload form, so each list test starts from known data. openVideoTab reaches the tab
 * through the bottom navigation.
 */
package app.alsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Upload a video, the video tab, and search.
 */
public class VideoTest extends AppTest {

    /**
     * Writes a video under a new push key, so later videos sort after earlier ones. The id is "id"
     * plus the title's length: "Clip 1" has 6 characters and gives "id6", so all eight clips in
     * one test share an id. The thumbnail is the same fixed address for every video.
     */
    private static void addVideo(String title) {
        Map<String, Object> video = new HashMap<>();
        video.put("title", title);
        video.put("videoId", "id" + title.length());
        video.put("thumbnail", "https://img.youtube.com/vi/id/0.jpg");
        database().child("Videos").push().setValue(video);
    }

    private static MainActivity openVideoTab() {
        MainActivity main = start(MainActivity.class, new Intent());
        click(main.findViewById(R.id.bottom_navigation), "Video");
        return main;
    }

    @Test
    public void uploadedVideoIsStoredWithItsThumbnail() {
        // Signs in first; creating an account makes it the current user at once.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("editor@news.example", "secret");
        Activity dashboard = start(DashboardAdminActivity.class, new Intent());
        click(dashboard.findViewById(R.id.dashboard_container), "Upload Video");
        Activity upload = startNext(VideoUploadActivity.class);
        ((EditText) upload.findViewById(R.id.video_title)).setText("Highlights");
        ((EditText) upload.findViewById(R.id.video_id)).setText("dQw4w9WgXcQ");
        // The stored record must hold the title, the entered id, and a thumbnail address with that
        // id as its path segment.
        upload.findViewById(R.id.upload_video).performClick();
        idle();
        DataSnapshot video = read("Videos").getChildren().iterator().next();
        assertEquals("Highlights", video.child("title").getValue());
        assertEquals("dQw4w9WgXcQ", video.child("videoId").getValue());
        assertEquals("https://img.youtube.com/vi/dQw4w9WgXcQ/0.jpg", video.child("thumbnail").getValue());
    }

    @Test
    public void videoWithoutIdIsRefused() {
        // Only the title is filled. Without an id the upload must be refused with a toast, and
        // nothing is written under "Videos".
        Activity upload = start(VideoUploadActivity.class, new Intent());
        ((EditText) upload.findViewById(R.id.video_title)).setText("Highlights");
        upload.findViewById(R.id.upload_video).performClick();
        idle();
        assertEquals("Please fill all the entries", toast());
        assertFalse(read("Videos").exists());
    }

    @Test
    public void videoTabListsVideosNewestFirstSevenAPage() {
        for (int i = 1; i <= 8; i++) {
            addVideo("Clip " + i);
        }
        MainActivity main = openVideoTab();
        RecyclerView list = main.findViewById(R.id.video_recycler_view);
        // With eight videos the first page holds seven, led by "Clip 8", the newest. Scrolling to
        // the end brings in the eighth, and the whole list stays newest first.
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("Clip 8", titles(list).get(0));
        scrollToBottom(list);
        assertEquals(Arrays.asList("Clip 8", "Clip 7", "Clip 6", "Clip 5", "Clip 4", "Clip 3", "Clip 2", "Clip 1"), titles(list));

        // The open_drawer button must open the drawer on the START side; the check runs after
        // drawFrames.
        main.findViewById(R.id.open_drawer).performClick();
        drawFrames(main);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    @Test
    public void offlineVideoTabShowsTheError() {
        addVideo("Clip");
        // online(false) is set after the data is written and before the tab opens. The tab must
        // then show error_layout and no rows, although a video exists.
        online(false);
        MainActivity main = openVideoTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.error_layout).getVisibility());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.video_recycler_view)).getChildCount());
    }

    @Test
    public void homeSearchFindsNewsByTitle() {
        // Three titles, two of them containing "Monsoon". Matches come back in the order they were
        // added, and "Stock market rally" is left out.
        addNews("Monsoon reaches Kerala");
        addNews("Stock market rally");
        addNews("Monsoon delayed in Delhi");
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.search).performClick();
        Activity search = startNext(SearchActivity.class);
        ((EditText) search.findViewById(R.id.search_text)).setText("Monsoon");
        idle();
        assertEquals(Arrays.asList("Monsoon reaches Kerala", "Monsoon delayed in Delhi"), titles(search.findViewById(R.id.search_recycler_view)));
    }

    @Test
    public void videoSearchFindsVideosByTitle() {
        // Search opened from the video tab finds videos: "Cooking show" does not match "Cricket"
        // and is left out.
        addVideo("Cricket highlights");
        addVideo("Cooking show");
        MainActivity main = openVideoTab();
        main.findViewById(R.id.search).performClick();
        Activity search = startNext(SearchActivity.class);
        ((EditText) search.findViewById(R.id.search_text)).setText("Cricket");
        idle();
        assertEquals(Arrays.asList("Cricket highlights"), titles(search.findViewById(R.id.search_recycler_view)));
    }
}
