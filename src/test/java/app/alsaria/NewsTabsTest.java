/*
 * Tests the home screen. It covers the drawer button; category tabs that list their news newest
 * first, 15 at a time, widening as the list reaches its bottom; an error layout that a swipe
 * clears once the network is back; and drawer entries that open all news of a category or of
 * trending. It also checks that the lists of screens left behind stop following the database. Each
 * test seeds items with `addNews` before opening a screen, then reads rows top first.
 */
package app.alsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The home screen's drawer, a category tab, and all news of a category from the drawer.
 */
public class NewsTabsTest extends AppTest {

    /**
     * Tab indices are positions in the tab layout; the idle lets the selected fragment load its
     * list.
     */
    private static MainActivity openTab(int tab) {
        MainActivity main = start(MainActivity.class, new Intent());
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        idle();
        return main;
    }

    @Test
    public void drawerButtonOpensTheDrawer() {
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.open_drawer).performClick();
        // Drawing frames lets the drawer's opening animation end before its state is read.
        drawFrames(main);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    @Test
    public void categoryTabListsItsNewsNewestFirst() {
        addNews("Film review", "Category", "Entertainment");
        addNews("Match report", "Category", "Sports");
        addNews("Song release", "Category", "Entertainment");
        // Tab 3 holds the entertainment list. The sports item must be left out, and "Song release"
        // comes first because it was added last.
        RecyclerView list = openTab(3).findViewById(R.id.entertainment_recycler_view);
        assertEquals(Arrays.asList("Song release", "Film review"), titles(list));
    }

    @Test
    public void scrollingToTheBottomWidensTheWindowByAPage() {
        for (int i = 1; i <= 16; i++) {
            addNews("Match " + i, "Category", "Sports");
        }
        // 16 items fill one page of 15 with the newest, "Match 16", on top. Scrolling to the
        // bottom widens the window to 16, so the oldest, "Match 1", lands at index 15.
        RecyclerView list = openTab(6).findViewById(R.id.Sports_recyclerView);
        assertEquals(15, list.getAdapter().getItemCount());
        assertEquals("Match 16", titles(list).get(0));
        scrollToBottom(list);
        assertEquals(16, list.getAdapter().getItemCount());
        assertEquals("Match 1", titles(list).get(15));
    }

    @Test
    public void scrollsToTheBottomBeforeAPageArrivesOrAfterTheLastLoadNoMore() {
        for (int i = 1; i <= 40; i++) {
            addNews("Census " + i, "Category", "India");
        }
        // The three scrolls run without an idle, so the second arrival at the bottom happens
        // before the first page comes in. Only one page may be added: 15 becomes 30, not 45.
        RecyclerView list = openTab(5).findViewById(R.id.National_recyclerView);
        assertEquals(15, list.getAdapter().getItemCount());
        NestedScrollView scroll = (NestedScrollView) list.getParent().getParent();
        int bottom = scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight();
        scroll.scrollTo(0, bottom);
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, bottom);
        idle();
        assertEquals(30, list.getAdapter().getItemCount());

        // The next scroll widens the window to 45 but only 40 items exist. Scrolling up and down
        // again must not widen it further. When 10 more items arrive, the window of 45 shows 45 of
        // the 50, not 50.
        scrollToBottom(list);
        assertEquals(40, list.getAdapter().getItemCount());
        scroll.scrollTo(0, 0);
        scrollToBottom(list);
        for (int i = 41; i <= 50; i++) {
            addNews("Census " + i, "Category", "India");
        }
        idle();
        assertEquals(45, list.getAdapter().getItemCount());
    }

    @Test
    public void offlineTabShowsTheErrorUntilASwipeFindsTheNetwork() {
        addNews("Budget debate", "Category", "Politics");
        // Going offline before the tab opens makes its first load find no network. The error
        // layout is looked up four parents above the list.
        online(false);
        RecyclerView list = openTab(8).findViewById(R.id.politics_recycler_view);
        View error = ((View) list.getParent().getParent().getParent().getParent()).findViewById(R.id.error_layout);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(0, list.getChildCount());

        online(true);
        swipe(list);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(Arrays.asList("Budget debate"), titles(list));
    }

    @Test
    public void swipeOnTheTabsWithoutANetworkCheckAlsoClearsTheError() {
        addNews("Trending story", "Category2", "Trending");
        addNews("Muslim World story", "Category", "Muslim World");
        addNews("Health story", "Category", "Health");
        addNews("Technology story", "Category", "Technology");
        addNews("Religion story", "Category", "Religion");
        MainActivity main = start(MainActivity.class, new Intent());
        // The three arrays run in parallel: a tab index, its list id and the single title it
        // should show. The trending tab matches by Category2.
        int[] tabs = {2, 4, 9, 10, 11};
        int[] lists = {R.id.featured_recycler_view, R.id.MuslimWorld_recyclerView, R.id.fitness_recycler_view, R.id.technical_recycler_view, R.id.State_recyclerView};
        String[] titles = {"Trending story", "Muslim World story", "Health story", "Technology story", "Religion story"};
        for (int i = 0; i < tabs.length; i++) {
            // Each tab is selected while offline, so its error shows before the swipe that follows
            // reconnection.
            online(false);
            ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(tabs[i]).select();
            idle();
            RecyclerView list = main.findViewById(lists[i]);
            View error = ((View) list.getParent().getParent().getParent().getParent()).findViewById(R.id.error_layout);
            assertEquals(View.VISIBLE, error.getVisibility());

            online(true);
            swipe(list);
            assertEquals(View.GONE, error.getVisibility());
            assertEquals(Arrays.asList(titles[i]), titles(list));
        }
    }

    /**
     * Collection stops at a RecyclerView without searching inside it.
     */
    private static void addLists(View view, Set<RecyclerView> lists) {
        if (view instanceof RecyclerView) {
            lists.add((RecyclerView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                addLists(((ViewGroup) view).getChildAt(i), lists);
            }
        }
    }

    @Test
    public void screensLeftBehindStopFollowingTheDatabase() {
        // A signed-in user gives favourites and self-published news a user id to be stored under.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("reader@news.example", "secret");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The set compares views by identity, so a list reached twice counts once.
        Set<RecyclerView> lists = Collections.newSetFromMap(new IdentityHashMap<RecyclerView, Boolean>());
        MainActivity main = start(MainActivity.class, new Intent());
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // Every tab is visited so that each tab's fragment and lists are created.
        for (int tab = 0; tab < tabs.getTabCount(); tab++) {
            tabs.getTabAt(tab).select();
            idle();
            addLists(main.findViewById(R.id.fragment_container), lists);
        }
        // Lists are collected before each click, so each pass takes the screen about to be left.
        // The first pass takes the last tab again, which the identity set ignores. Account, shown
        // last, is never collected.
        for (String screen : new String[] {"Video", "Favourites", "Account"}) {
            addLists(main.findViewById(R.id.fragment_container), lists);
            click(main.findViewById(R.id.bottom_navigation), screen);
        }
        for (Class<? extends Activity> screen : Arrays.asList(AllNewsActivity.class, DashboardAdminActivity.class)) {
            // Each activity is opened for the Sports category, collected, then paused, stopped and
            // destroyed.
            ActivityController<? extends Activity> opened = Robolectric.buildActivity(screen, new Intent().putExtra("Category", "Sports")).setup();
            idle();
            addLists(opened.get().getWindow().getDecorView(), lists);
            opened.pause().stop().destroy();
        }
        // 18 distinct lists were collected from the screens left behind.
        assertEquals(18, lists.size());

        // One item per category in the category array, each also trending and published by the
        // signed-in user. Any list still following its query would therefore receive a row.
        for (String category : main.getResources().getStringArray(R.array.category)) {
            addNews(category, "Category", category, "Category2", "Trending", "newsPublisherId", uid);
        }
        // Adds a "For You" item, a video, and a saved news item and saved video under the user's
        // id, covering the remaining kinds of list.
        addNews("For me", "Category2", "For You");
        Map<String, Object> item = new HashMap<>();
        item.put("title", "Saved");
        item.put("image", "https://images.example/saved.jpg");
        item.put("date", System.currentTimeMillis());
        item.put("thumbnail", "https://img.youtube.com/vi/abc/0.jpg");
        item.put("videoId", "abc");
        database().child("Videos").push().setValue(item);
        database().child("Favourite").child(uid).child("n1").setValue(item);
        database().child("FavouriteVideos").child(uid).child("v1").setValue(item);
        idle();
        // Every collected list must still be empty; a list with no adapter counts as empty.
        for (RecyclerView list : lists) {
            assertEquals(0, list.getAdapter() == null ? 0 : list.getAdapter().getItemCount());
        }
    }

    /** Opens a drawer entry over news of two categories, some trending. */
    private static AllNewsActivity openFromDrawer(String entry) {
        // Two sports items and one politics item. Two of the three are trending, one in each
        // category.
        addNews("Cup final", "Category", "Sports", "Category2", "Trending");
        addNews("Chess opening", "Category", "Sports", "Category2", "For You");
        addNews("Election", "Category", "Politics", "Category2", "Trending");
        MainActivity main = start(MainActivity.class, new Intent());
        click(main.findViewById(R.id.navigation_view), entry);
        return (AllNewsActivity) startNext(AllNewsActivity.class);
    }

    @Test
    public void drawerCategoryOpensAllItsNews() {
        AllNewsActivity allNews = openFromDrawer("Sports");
        assertEquals("Sports", allNews.getIntent().getStringExtra("Category"));
        // The entry's name is passed as the Category extra. Only sports items show, newest first,
        // so "Chess opening" comes before "Cup final".
        assertEquals(Arrays.asList("Chess opening", "Cup final"), titles(allNews.findViewById(R.id.all_news_recyclerView)));
    }

    @Test
    public void drawerTrendingMatchesTheSecondCategory() {
        AllNewsActivity allNews = openFromDrawer("Trending");
        // Trending matches Category2 across categories, so the sports and politics items show,
        // newest first.
        assertEquals(Arrays.asList("Election", "Cup final"), titles(allNews.findViewById(R.id.all_news_recyclerView)));
    }
}
