package app.alsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.util.Arrays;

/**
 * Jobs 1, 2 and 4: the home screen's drawer, a category tab, and all news of a category from the
 * drawer.
 */
public class NewsTabsTest extends AppTest {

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
        drawFrames(main);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    @Test
    public void categoryTabListsItsNewsNewestFirst() {
        addNews("Film review", "Category", "Entertainment");
        addNews("Match report", "Category", "Sports");
        addNews("Song release", "Category", "Entertainment");
        RecyclerView list = openTab(3).findViewById(R.id.entertainment_recycler_view);
        assertEquals(Arrays.asList("Song release", "Film review"), titles(list));
    }

    @Test
    public void scrollingToTheBottomWidensTheWindowByAPage() {
        for (int i = 1; i <= 16; i++) {
            addNews("Match " + i, "Category", "Sports");
        }
        RecyclerView list = openTab(6).findViewById(R.id.Sports_recyclerView);
        assertEquals(15, list.getAdapter().getItemCount());
        assertEquals("Match 16", titles(list).get(0));
        scrollToBottom(list);
        assertEquals(16, list.getAdapter().getItemCount());
        assertEquals("Match 1", titles(list).get(15));
    }

    @Test
    public void offlineTabShowsTheErrorUntilASwipeFindsTheNetwork() {
        addNews("Budget debate", "Category", "Politics");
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

    /** Opens a drawer entry over news of two categories, some trending. */
    private static AllNewsActivity openFromDrawer(String entry) {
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
        assertEquals(Arrays.asList("Chess opening", "Cup final"), titles(allNews.findViewById(R.id.all_news_recyclerView)));
    }

    @Test
    public void drawerTrendingMatchesTheSecondCategory() {
        AllNewsActivity allNews = openFromDrawer("Trending");
        assertEquals(Arrays.asList("Election", "Cup final"), titles(allNews.findViewById(R.id.all_news_recyclerView)));
    }
}
