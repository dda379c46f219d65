/*
 * Hosts one content fragment at a time in fragment_container, swapped by the bottom bar, and a
 * start-side drawer whose menu mixes fixed entries with categories added at run time. A drawer
 * pick closes the drawer, then starts another activity: dashboard, about and bug report have their
 * own screens, and any other item is taken as a category whose title goes to AllNewsActivity as
 * the "Category" extra. Home is shown on first creation; after recreation the fragment manager
 * restores the fragment that was showing.
 */
package app.alsaria;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.alsaria.Fragment.CricketFragment;
import app.alsaria.Fragment.HomeFragment;
import app.alsaria.Fragment.accountFragment;
import app.alsaria.Fragment.notificationFragment;
import app.alsaria.Fragment.videoFragment;

import com.facebook.FacebookSdk;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;

/**
 * The start: a bottom bar switching Home, Video, Cricket, Favourites and Account, and a drawer
 * opening the news of one category, the dashboard, About us and bug reports.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Kept so the drawer listener and openDrawer can shut and open the same drawer.
     */
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The local tab reads FacebookSdk.getApplicationContext(), which needs the SDK started.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);

        // "Trending" and every category after the prompt open that category's news.
        NavigationView navigationView = findViewById(R.id.navigation_view);
        Menu menu = navigationView.getMenu();
        menu.add("Trending");
        String[] categories = getResources().getStringArray(R.array.category);
        // Index 0 is skipped, so a five-entry array adds four items after Trending.
        for (int i = 1; i < categories.length; i++) {
            menu.add(categories[i]);
        }
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Closed first so the drawer is already shut when the user comes back from the
                // started screen.
                drawerLayout.closeDrawer(GravityCompat.START);
                // Items added in code get no id (Menu.NONE), so they never match the three
                // resource ids below and reach the else branch.
                int id = item.getItemId();
                if (id == R.id.nav_dashboard) {
                    startActivity(new Intent(MainActivity.this, DashboardAdminActivity.class));
                } else if (id == R.id.nav_about) {
                    startActivity(new Intent(MainActivity.this, AboutUsActivity.class));
                } else if (id == R.id.nav_bug) {
                    startActivity(new Intent(MainActivity.this, BugReportActivity.class));
                } else {
                    Intent intent = new Intent(MainActivity.this, AllNewsActivity.class);
                    // The extra is exactly the menu text, for example "Trending" or one array
                    // entry.
                    intent.putExtra("Category", item.getTitle().toString());
                    startActivity(intent);
                }
                // Returning true marks the pick as handled.
                return true;
            }
        });

        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();
                // Each pick builds a new fragment, so nothing from an earlier visit to that tab is
                // reused.
                if (id == R.id.nav_video) {
                    showFragment(new videoFragment());
                } else if (id == R.id.nav_cricket) {
                    showFragment(new CricketFragment());
                } else if (id == R.id.nav_favourite) {
                    showFragment(new notificationFragment());
                } else if (id == R.id.nav_account) {
                    showFragment(new accountFragment());
                } else {
                    // Any other id, Home's included, falls back to HomeFragment.
                    showFragment(new HomeFragment());
                }
                // Returning true lets the bottom bar show the item as selected.
                return true;
            }
        });
        // Only on first creation; after a configuration change the restored fragment stays instead
        // of being replaced by a second Home.
        if (savedInstanceState == null) {
            showFragment(new HomeFragment());
        }
    }

    private void showFragment(Fragment fragment) {
        // replace removes whatever fragment is in the container before adding the new one, and
        // commit applies it later on the main thread.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /**
     * Called by the drawer buttons of the home and video toolbars.
     */
    public void openDrawer() {
        // Opens from the start edge, the same side closeDrawer uses above.
        drawerLayout.openDrawer(GravityCompat.START);
    }
}
