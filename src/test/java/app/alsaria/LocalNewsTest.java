/*
 * Tests that the local tab turns a location fix into a district, stores it in shared preferences
 * under "Default", and lists news whose Locality matches, falling back to news whose State
 * matches. Two Robolectric shadows stand in for the phone. The geocoder answers every lookup from
 * a static list, which each test starts at one Lucknow address. The location manager throws a
 * SecurityException unless coarse location is granted, so a test must grant permission before a
 * fix can reach the app. Fixes are then pushed through both providers.
 */
package app.alsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The local tab finds the phone's district, stores it and lists its news, else its state's.
 */
@Config(shadows = {LocalNewsTest.LucknowGeocoder.class, LocalNewsTest.PermissionCheckingLocationManager.class})
public class LocalNewsTest extends AppTest {

    // The app's location service, whose shadow `locationFix` feeds fixes through.
    private LocationManager locationManager;

    @Before
    public void locationManager() {
        locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The field is static, so it is reset before every test; otherwise a test would start from
        // an answer that an earlier test changed.
        LucknowGeocoder.found = Collections.singletonList(address("Lucknow", "Uttar Pradesh"));
    }

    // The district goes in the sub-admin area and the state in the admin area, which is where the
    // app reads them from.
    private static Address address(String district, String state) {
        Address address = new Address(Locale.getDefault());
        address.setSubAdminArea(district);
        address.setAdminArea(state);
        return address;
    }

    /** The locality that the local tab has stored. */
    private static String storedLocality() {
        // Reads "Default" from "MyPrefs" and falls back to "", so a tab that has stored nothing
        // reads as the empty string.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("Default", "");
    }

    // Grants both permissions, although the location shadow below checks only the coarse one.
    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The phone's geocoder: every place is in Lucknow, Uttar Pradesh, unless a test finds another answer. */
    @Implements(Geocoder.class)
    public static class LucknowGeocoder {
        /**
         * Returned unchanged whatever coordinates and count are asked for; it may be empty or hold
         * an address whose state is null.
         */
        static List<Address> found;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return found;
        }
    }

    /** The phone's location service, which refuses an app without location permission. */
    @Implements(LocationManager.class)
    public static class PermissionCheckingLocationManager extends ShadowLocationManager {
        @Implementation
        @Override
        protected void requestSingleUpdate(Criteria criteria, LocationListener listener, Looper looper) {
            // Only coarse location is checked, so a fine grant alone would still be refused here.
            if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("Location permission is not granted");
            }
            // With permission, the base shadow keeps the listener, so a later `simulateLocation`
            // delivers the fix to it.
            super.requestSingleUpdate(criteria, listener, looper);
        }
    }

    // Tab 1 is the local tab; the idle lets the selection start the tab's work, including any
    // permission request or location lookup.
    private MainActivity openLocalTab() {
        MainActivity main = start(MainActivity.class, new Intent());
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        idle();
        return main;
    }

    // The same fix goes through GPS and network, so the app receives it whichever provider it
    // asked. The coordinates do not matter, since the geocoder ignores them.
    private void locationFix() {
        for (String provider : Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            Location location = new Location(provider);
            location.setLatitude(26.85);
            location.setLongitude(80.95);
            shadowOf(locationManager).simulateLocation(location);
        }
        idle();
    }

    @Test
    public void listsTheNewsOfTheDistrictFoundByTheFix() {
        // Kanpur shares the state but not the district, so it must stay out of a list that finds
        // Lucknow news.
        addNews("Lucknow metro", "Locality", "Lucknow", "State", "Uttar Pradesh");
        addNews("Kanpur fair", "Locality", "Kanpur", "State", "Uttar Pradesh");
        grantLocation();
        MainActivity main = openLocalTab();
        locationFix();
        assertEquals("Lucknow", toast());
        RecyclerView list = main.findViewById(R.id.local_recyclerView);
        // The swipe reloads the list after the fix has stored the district.
        swipe(list);
        assertEquals(Arrays.asList("Lucknow metro"), titles(list));
    }

    @Test
    public void withoutNewsOfTheDistrictListsTheNewsOfTheState() {
        // Neither item is in Lucknow. The fallback to the fix's state, Uttar Pradesh, should keep
        // Kanpur and drop Patna, which is in Bihar.
        addNews("Kanpur fair", "Locality", "Kanpur", "State", "Uttar Pradesh");
        addNews("Patna bridge", "Locality", "Patna", "State", "Bihar");
        grantLocation();
        MainActivity main = openLocalTab();
        // The test gives two fixes before it expects the state's toast.
        locationFix();
        locationFix();
        assertEquals("Uttar Pradesh", toast());
        RecyclerView list = main.findViewById(R.id.local_recyclerView);
        swipe(list);
        assertEquals(Arrays.asList("Kanpur fair"), titles(list));
    }

    @Test
    public void asksForLocationAndOffersGpsSettingsWhenLocationIsOff() {
        // With both providers off and no permission granted, the tab first asks for fine location
        // and then shows the GPS dialog.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity main = openLocalTab();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(find(dialog.getWindow().getDecorView(), "Enable GPS Service"));
        // Declining the dialog must show the toast and stop the spinner of the refresh layout,
        // which sits three parents above the list.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Please enable location for checking news in your local area....", toast());
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.local_recyclerView).getParent().getParent().getParent()).isRefreshing());
    }

    @Test
    public void scrollingToTheBottomLoadsTheNextPageOfLocalNews() {
        // A stored district lets the tab list news without any fix. Of the 16 items the first page
        // shows 15, and scrolling to the bottom loads the 16th.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("Default", "Lucknow").commit();
        for (int i = 1; i <= 16; i++) {
            addNews("Lucknow " + i, "Locality", "Lucknow", "State", "Uttar Pradesh");
        }
        RecyclerView list = openLocalTab().findViewById(R.id.local_recyclerView);
        assertEquals(15, list.getAdapter().getItemCount());
        scrollToBottom(list);
        assertEquals(16, list.getAdapter().getItemCount());
    }

    @Test
    public void fixWithoutAnAddressOrAStateKeepsWhatWasFound() {
        grantLocation();
        // An empty geocoder answer must store nothing, so the stored value stays "".
        LucknowGeocoder.found = Collections.emptyList();
        MainActivity main = openLocalTab();
        locationFix();
        assertEquals("", storedLocality());

        // This address has a district but no state. After the swipe and two fixes, the district
        // alone must be stored.
        LucknowGeocoder.found = Collections.singletonList(address("Lucknow", null));
        swipe(main.findViewById(R.id.local_recyclerView));
        locationFix();
        locationFix();
        assertEquals("Lucknow", storedLocality());
    }

    @Test
    public void allowingLocationLooksItUp() {
        // No permission is granted at the start, so opening the tab makes a request that can be
        // answered below.
        MainActivity main = openLocalTab();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        grantLocation();
        // Hands back the request's own code and permissions, as the system would once the user
        // allows both.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        locationFix();
        assertEquals("Lucknow", storedLocality());
    }
}
