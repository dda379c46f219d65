package app.alsaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.FacebookSdk;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs each test on Robolectric's phone as a fresh start of the app: an empty database, nobody
 * signed in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshServices() throws Exception {
        for (Class<?> service : new Class<?>[] {FirebaseDatabase.class, FirebaseAuth.class}) {
            Field instance = service.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // A new process starts the Facebook SDK again, with this test's application
        ((AtomicBoolean) ReflectionHelpers.getStaticField(FacebookSdk.class, "sdkInitialized")).set(false);
    }

    /** Lets the phone run what is due: posted work, database deliveries and a few frames. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Draws the window frame by frame for a while, as the phone does, so that animations end. */
    static void drawFrames(Activity activity) {
        View window = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 30; frame++) {
            window.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static DatabaseReference database() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /** What the database holds at a path, read as the app reads it. */
    static DataSnapshot read(String path) {
        final DataSnapshot[] read = new DataSnapshot[1];
        database().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return read[0];
    }

    /** Puts a news item as the upload form does, with the given fields over plain ones. */
    static String addNews(String title, String... fields) {
        Map<String, Object> news = new HashMap<>();
        news.put("newsImage", "https://images.example/" + title + ".jpg");
        news.put("newsTitle", title);
        news.put("newsContent", "Content of " + title);
        news.put("newsAuthor", "Author");
        news.put("newsPublisherId", "publisher");
        news.put("Category", "");
        news.put("Category2", "");
        news.put("newsDate", System.currentTimeMillis());
        news.put("Locality", "");
        news.put("State", "");
        for (int i = 0; i < fields.length; i += 2) {
            news.put(fields[i], fields[i + 1]);
        }
        DatabaseReference item = database().child("News").push();
        item.setValue(news);
        return item.getKey();
    }

    static <T extends Activity> T start(Class<T> activity, Intent intent) {
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return started;
    }

    /** Starts the activity that the app asked for last, as the system would. */
    static Activity startNext(Class<? extends Activity> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    /** Taps the view showing this text (or its clickable parent). */
    static void click(View root, String text) {
        View view = find(root, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row titles of a list as the screen shows them, top first. */
    static List<String> titles(RecyclerView list) {
        TreeMap<Integer, String> byPosition = new TreeMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.news_title) != null ? row.findViewById(R.id.news_title) : row.findViewById(R.id.video_title);
            byPosition.put(row.getTop(), title.getText().toString());
        }
        return new ArrayList<>(byPosition.values());
    }

    /** Pulls down the refresh layout around this view, as a user's swipe does. */
    static void swipe(View inside) {
        View view = inside;
        while (!(view instanceof SwipeRefreshLayout)) {
            view = (View) view.getParent();
        }
        ((SwipeRefreshLayout) view).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(view, "mListener")).onRefresh();
        idle();
    }

    /** Scrolls the scroll view around this view to its very bottom. */
    static void scrollToBottom(View inside) {
        View view = inside;
        while (!(view instanceof NestedScrollView)) {
            view = (View) view.getParent();
        }
        NestedScrollView scroll = (NestedScrollView) view;
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        idle();
    }

    /** Takes the phone off the network, or puts it back. */
    static void online(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
