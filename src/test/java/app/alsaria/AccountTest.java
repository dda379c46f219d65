/*
 * Drives the sign-up, category, favourites and account screens with Robolectric. Each test starts
 * a screen, acts on its views, lets pending work run, then checks toasts, the next started
 * activity, view visibility or records read back from the database. Tests that need a user call
 * signIn first; the others run signed out, which is what sends Favourites and the dashboard on to
 * sign-up.
 */
package app.alsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Sign up, choose categories, favourites and the account page.
 */
public class AccountTest extends AppTest {

    /**
     * Makes the account and its Users record directly, without the sign-up screen, so later steps
     * start signed in as Reader; the uid is returned for building database paths.
     */
    private static String signIn() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("reader@news.example", "secret");
        // The current user is read right after the creation call, without waiting on its task.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> user = new HashMap<>();
        user.put("name", "Reader");
        user.put("email", "reader@news.example");
        database().child("Users").child(uid).setValue(user);
        return uid;
    }

    /**
     * Opens MainActivity and picks the Favourites tab on the bottom bar, where a signed-out user
     * is sent on to sign-up.
     */
    private static MainActivity openFavourites() {
        MainActivity main = start(MainActivity.class, new Intent());
        click(main.findViewById(R.id.bottom_navigation), "Favourites");
        return main;
    }

    /**
     * Clicks the boxes in the given order and idles once at the end, so the order given decides
     * which category is saved first.
     */
    private static void check(Activity activity, int... boxes) {
        for (int box : boxes) {
            activity.findViewById(box).performClick();
        }
        idle();
    }

    /**
     * Signed out, Favourites leads to sign-up; a full form should open CategoryActivity and leave
     * the name and e-mail under the new uid.
     */
    @Test
    public void signingUpFromFavouritesMakesTheAccount() {
        openFavourites();
        Activity signUp = startNext(SignUpActivity.class);
        ((EditText) signUp.findViewById(R.id.name)).setText("Asha");
        ((EditText) signUp.findViewById(R.id.email)).setText("asha@news.example");
        ((EditText) signUp.findViewById(R.id.password)).setText("secret");
        signUp.findViewById(R.id.sign_up).performClick();
        idle();
        // Expected only once both the account and the Users write have completed.
        startNext(CategoryActivity.class);
        DataSnapshot user = read("Users/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("Asha", user.child("name").getValue());
        assertEquals("asha@news.example", user.child("email").getValue());
    }

    /**
     * The password is left empty, so the form must refuse it.
     */
    @Test
    public void signUpWithAnEmptyFieldIsRefused() {
        Activity signUp = start(SignUpActivity.class, new Intent());
        ((EditText) signUp.findViewById(R.id.name)).setText("Asha");
        ((EditText) signUp.findViewById(R.id.email)).setText("asha@news.example");
        signUp.findViewById(R.id.sign_up).performClick();
        idle();
        assertEquals("Please fill all the entries", toast());
        // No account exists, so the check stopped before reaching Firebase.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signUpWithATakenEmailShowsWhy() {
        // The address is taken before the screen opens, so creating it again fails.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("asha@news.example", "secret");
        Activity signUp = start(SignUpActivity.class, new Intent());
        ((EditText) signUp.findViewById(R.id.name)).setText("Asha");
        ((EditText) signUp.findViewById(R.id.email)).setText("asha@news.example");
        ((EditText) signUp.findViewById(R.id.password)).setText("secret");
        signUp.findViewById(R.id.sign_up).performClick();
        idle();
        assertEquals("The email address is already in use by another account.", toast());
        // Nothing is started, so the form stays up after the failure.
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void signedOutDashboardSendsToSignUp() {
        // Signed out, the dashboard leads straight to sign-up.
        start(DashboardAdminActivity.class, new Intent());
        startNext(SignUpActivity.class);
    }

    /**
     * Health, Sports and National are checked in that order and must land as Category1 to
     * Category3, whatever their order in the layout.
     */
    @Test
    public void threeCategoriesAreSavedInTheOrderChecked() {
        String uid = signIn();
        Activity categories = start(CategoryActivity.class, new Intent());
        check(categories, R.id.health_checkBox, R.id.sports_checkBox, R.id.National_checkBox);
        categories.findViewById(R.id.category_btn).performClick();
        idle();
        startNext(MainActivity.class);
        DataSnapshot user = read("Users/" + uid);
        assertEquals("Health", user.child("Category1").getValue());
        assertEquals("Sports", user.child("Category2").getValue());
        assertEquals("National", user.child("Category3").getValue());
        // The name and e-mail survive, so the categories are added to the Users record rather than
        // written over it.
        assertEquals("Reader", user.child("name").getValue());
        assertEquals("reader@news.example", user.child("email").getValue());
    }

    /**
     * Two boxes are refused, then a third is allowed and a fourth is turned back.
     */
    @Test
    public void fewerThanThreeCategoriesAreRefusedAndAFourthIsUnchecked() {
        String uid = signIn();
        Activity categories = start(CategoryActivity.class, new Intent());
        check(categories, R.id.politics_checkBox, R.id.state_checkBox);
        categories.findViewById(R.id.category_btn).performClick();
        idle();
        assertEquals("Please select atleast three categories", toast());
        // Nothing is saved after the refusal.
        assertFalse(read("Users/" + uid + "/Category1").exists());

        // politics and state plus technical make three, so International would be a fourth and
        // must end unchecked.
        check(categories, R.id.technical_checkBox, R.id.International_checkBox);
        assertEquals("Limit Reached", toast());
        assertFalse(((CheckBox) categories.findViewById(R.id.International_checkBox)).isChecked());
    }

    /**
     * Favourites written straight into the database must show in both lists, follow later changes
     * and bring back the empty panel once both branches are cleared.
     */
    @Test
    public void favouritesListTheSavedNewsAndVideos() {
        String uid = signIn();
        Map<String, Object> news = new HashMap<>();
        news.put("title", "Saved story");
        news.put("image", "https://images.example/saved.jpg");
        // The date is stored as epoch milliseconds, the numeric form newsAdapter shows as relative
        // time.
        news.put("date", System.currentTimeMillis());
        database().child("Favourite").child(uid).child("n1").setValue(news);
        Map<String, Object> video = new HashMap<>();
        video.put("title", "Saved clip");
        video.put("thumbnail", "https://img.youtube.com/vi/abc/0.jpg");
        video.put("videoId", "abc");
        database().child("FavouriteVideos").child(uid).child("v1").setValue(video);

        MainActivity main = openFavourites();
        assertEquals(Arrays.asList("Saved story"), titles(main.findViewById(R.id.notification_recyclerView)));
        assertEquals(Arrays.asList("Saved clip"), titles(main.findViewById(R.id.video_recycler_view)));
        assertEquals(View.GONE, main.findViewById(R.id.not_favourite_relative).getVisibility());

        // The same map under a new key, n2, adds a second item; the list updates live and keeps
        // key order, n1 before n2.
        news.put("title", "Saved later");
        database().child("Favourite").child(uid).child("n2").setValue(news);
        idle();
        assertEquals(Arrays.asList("Saved story", "Saved later"), titles(main.findViewById(R.id.notification_recyclerView)));

        // Both branches are cleared, so the empty panel depends on news and videos both being
        // empty.
        database().child("Favourite").child(uid).setValue(null);
        database().child("FavouriteVideos").child(uid).setValue(null);
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.not_favourite_relative).getVisibility());
    }

    /**
     * A signed-in user with nothing saved sees the empty panel, and the video heading is hidden.
     */
    @Test
    public void noFavouritesShowTheEmptyPanel() {
        signIn();
        MainActivity main = openFavourites();
        assertEquals(View.VISIBLE, main.findViewById(R.id.not_favourite_relative).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.favourite_video_text).getVisibility());
    }

    /**
     * No user signs in here, so the Profile text is expected even when signed out.
     */
    @Test
    public void accountShowsTheProfile() {
        MainActivity main = start(MainActivity.class, new Intent());
        click(main.findViewById(R.id.bottom_navigation), "Account");
        assertNotNull(find(main.findViewById(R.id.fragment_container), "Profile"));
    }
}
