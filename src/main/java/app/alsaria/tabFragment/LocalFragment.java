/*
 * A tab fragment that lists Firebase "News" entries for the device's district. When it becomes
 * visible it asks for location permission and for a location provider, and turns a single location
 * fix into a district name through Geocoder, saved in the "MyPrefs" preferences. It then queries
 * children whose Locality equals that name; when there are none, it queries their State child with
 * the stored value instead. localList, mCurrentPage and localNewsQuery are shared by the first
 * load, swipe refresh and scroll paging, and each delivery rebuilds the list and a new
 * LocalAdapter. Query listeners go through queryListener, which is released in onDestroyView.
 */
package app.alsaria.tabFragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.alsaria.Adapter.LocalAdapter;
import app.alsaria.Model.News;
import app.alsaria.QueryListener;
import app.alsaria.R;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private View mView;

    private boolean isLoading = true;

    private boolean scrolling = false;

    /**
     * Set by getlocation each time a single location update is requested.
     */
    LocationManager locationManager;

    //find recyclerview
    private RecyclerView newsRecyclerView;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout errorLayout;

    //for data retrieval from firebase
    private DatabaseReference reference;
    /**
     * The query last built by retrieveAllNews, either by Locality or by State; retrieveMoreNews
     * reuses it with a wider limit.
     */
    private Query localNewsQuery;

    //for recyclerview adapter
    private LocalAdapter localAdapter;
    /**
     * Rebuilt from scratch on every data delivery and handed to a new LocalAdapter each time.
     */
    private ArrayList<News> localList;
    /**
     * One listener holder shared by the first load, the state fallback and paging, so every
     * Firebase subscription here is registered through it.
     */
    private final QueryListener queryListener = new QueryListener();

    /**
     * Passed to requestSingleUpdate; a null looper makes the location callback run on the calling
     * thread's looper, which is the main thread here.
     */
    final Looper looper = null;

    //variable for getting location
    private String Local="Default";

    /**
     * The window size grows in steps of this many items: the query limit is always mCurrentPage
     * times 15.
     */
    private static final int mNewsPerPage=15;
    /**
     * Starts at 1 and is raised only by the scroll listener; refresh does not reset it, so after
     * two page loads a refresh still asks for the last 45 items.
     */
    private int mCurrentPage=1;
    private NestedScrollView scroll;
    private ProgressBar load_more;

    private String StateWise = "Default";

    public static final String MyPREFERENCES = "MyPrefs" ;
    /**
     * The string value is the preference key, so every read and write through Locality uses the
     * entry named "Default" in MyPrefs.
     */
    public static final String Locality = "Default";
    SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES1 = "MyPrefs1" ;
    /**
     * Written with the state name when the district finds no news, and read back by the state-wise
     * fallback in retrieveAllNews.
     */
    public static final String State = "Default";
    SharedPreferences sharedPreferences1;
    private AdView mAdView;
    private int pastVisibleItem;
    private int visibleItemCount;
    private int totalItem=0;
    private Context mContext;

    /**
     * Builds the views and wires refresh, ads, the Firebase root and scroll paging, but loads no
     * news; loading starts from setUserVisibleHint or a swipe refresh.
     */
    @Nullable
    //View Creation
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        //Casting View to use view.findViewById
        mView = inflater.inflate(R.layout.fragment_local, container, false);
        //find all view here
        newsRecyclerView = mView.findViewById(R.id.local_recyclerView);
        errorLayout = mView.findViewById(R.id.error_layout);
        scroll = mView.findViewById(R.id.scroll);
        load_more = mView.findViewById(R.id.load_more);
        //set OnRefresh Listener
        refreshLayout = mView.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.orange);
        //RecyclerView RelatedMethod
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // Reverse layout together with stack-from-end shows the list last item first, with the
        // items anchored at the top, so the last child returned by the query appears first.
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);
        newsRecyclerView.setLayoutManager(linearLayoutManager);
        newsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        newsRecyclerView.setHasFixedSize(true);
        // Initialize the Mobile Ads SDK
        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = mView.findViewById(R.id.local_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        //hide error layout
        errorLayout.setVisibility(View.GONE);
        //References
        reference = FirebaseDatabase.getInstance().getReference();
        // keepSynced on the root reference keeps the whole database cached and synced locally, so
        // later queries can be answered from the local copy.
        reference.keepSynced(true);
        // clearAll also creates this list if it is still null, so the callbacks never see a null
        // list.
        localList = new ArrayList<>();

        // To show NextData
        scroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // This holds only at the very bottom, where the offset equals content height minus
                // viewport height. With content 2400 px high in an 1800 px viewport, it fires at
                // scrollY 600. A window that is not full yet is still loading, or holds all there
                // is; on a full one, each hit advances the page before loading.
                if(scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight() && localList.size() == mCurrentPage * mNewsPerPage)
                {
                    load_more.setVisibility(View.VISIBLE);
                    // With 15 items shown, the bottom sets page 2, and retrieveMoreNews asks for
                    // the last 30. If only 20 exist, the size becomes 20, not 30, so later scrolls
                    // to the bottom load nothing more.
                    mCurrentPage++;
                    retrieveMoreNews();
                }
            }
        });
        return mView;
    }

    //Do it when the fragment user will be visible
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The order matters. The permission prompt and the provider dialog come first, and the
        // list is emptied before a new load, so items from the previous visit never show under a
        // new query.
        if (isVisibleToUser) {
            grantPermission();
            checkLocationIsEnabledOrNot();
            clearAll();
            //connection object
            ConnectivityManager manager = (ConnectivityManager) FacebookSdk.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            //check active network
            if (networkInfo != null) {
                // On no network only the error layout is shown and nothing is queried; a swipe
                // refresh retries.
                onLoadingSwipeRefresh();
            } else {
                showError();
            } } } //setUserVisibleHint Closed

    /**
     * Does nothing once a district name is stored. Otherwise it asks for one location fix, stores
     * the fix's sub-admin area as the locality, and, if no news carries that locality, asks for a
     * second fix and stores the admin area under State. It returns before any fix arrives, so
     * callers query news with whatever value is stored at that moment.
     */
    private void getlocation() {
        SharedPreferences sharedPreferences = FacebookSdk.getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        String L = sharedPreferences.getString(Locality, "");
        if(L.equals("") || L.equals("Default"))
        {

            LocationListener locationListener = new LocationListener()
            {

                @Override
                public void onLocationChanged(Location location)
                {
                    List<Address> addresses = null;
                    try {
                        // Only the first geocoder match is used. getFromLocation blocks on the
                        // lookup and throws IOException when the service can't be reached, in
                        // which case nothing is stored; so too without a match or its district.
                        addresses = new Geocoder(FacebookSdk.getApplicationContext(), Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (addresses == null || addresses.isEmpty() || addresses.get(0).getSubAdminArea() == null) {
                            return;
                        }
                        // Shows the district name that is about to be stored.
                        Toast.makeText(getContext(), ""+addresses.get(0).getSubAdminArea(), Toast.LENGTH_SHORT).show();
                        sharedpreferences = FacebookSdk.getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString(Locality, addresses.get(0).getSubAdminArea());
                        editor.apply();


                        // apply writes the in-memory preferences at once, so the read just below
                        // already returns the district stored above, before the disk write ends.
                        DatabaseReference localdbref = FirebaseDatabase.getInstance().getReference().child("News");
                        SharedPreferences sharedPreferences1 = FacebookSdk.getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                        String local_name = sharedPreferences1.getString(Locality, "");
                        localdbref.orderByChild("Locality").equalTo(local_name).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // Only when no news item has this Locality is a second fix
                                // requested, to store the wider admin area.
                                if(!dataSnapshot.exists())
                                {
                                    LocationListener locationListener = new LocationListener()
                                    {

                                        @Override
                                        public void onLocationChanged(Location location)
                                        {
                                            List<Address> addresses = null;
                                            try {
                                                // Same lookup as the outer listener, but it keeps
                                                // the admin area, not the sub-admin area.
                                                addresses = new Geocoder(FacebookSdk.getApplicationContext(), Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                                                if (addresses == null || addresses.isEmpty() || addresses.get(0).getAdminArea() == null) {
                                                    return;
                                                }
                                                Toast.makeText(getContext(), "" + addresses.get(0).getAdminArea(), Toast.LENGTH_SHORT).show();
                                                SharedPreferences sharedPreferences = FacebookSdk.getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                // State is the same entry as Locality, so this
                                                // overwrites the sub-admin area written by the
                                                // outer listener.
                                                editor.putString(State, addresses.get(0).getAdminArea());
                                                editor.apply();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onStatusChanged(String provider, int status, Bundle extras) {

                                        }

                                        @Override
                                        public void onProviderEnabled(String provider) {

                                        }

                                        @Override
                                        public void onProviderDisabled(String provider) {

                                        }
                                    };
                                    // Same criteria as the outer request, so the provider is
                                    // picked the same way both times.
                                    Criteria criteria = new Criteria();
                                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                                    criteria.setPowerRequirement(Criteria.POWER_LOW);
                                    criteria.setAltitudeRequired(false);
                                    criteria.setBearingRequired(false);
                                    criteria.setSpeedRequired(false);
                                    criteria.setCostAllowed(true);
                                    criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
                                    criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);
                                    try {
                                        locationManager = (LocationManager) FacebookSdk.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                                        // Uses the same null looper as the outer request. A
                                        // missing permission raises SecurityException, which is
                                        // caught, so no state name is stored.
                                        locationManager.requestSingleUpdate(criteria, locationListener, looper);                                    } catch (SecurityException e) {
                                        e.printStackTrace();
                                    } } }
                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }


                @Override
                public void onStatusChanged(String provider, int status, Bundle extras)
                {

                }

                @Override
                public void onProviderEnabled(String provider)
                {

                }

                @Override
                public void onProviderDisabled(String provider)
                {

                }
            };
            // Coarse accuracy and low power with no altitude, bearing or speed, and paid providers
            // allowed; the provider is chosen from these criteria.
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setSpeedRequired(false);
            criteria.setCostAllowed(true);
            criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
            criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);

            // Without a granted location permission, requestSingleUpdate throws SecurityException.
            // It is caught, so no fix arrives and the stored locality stays empty until the user
            // allows location or a later refresh.
            try
            {
                locationManager = (LocationManager) FacebookSdk.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                locationManager.requestSingleUpdate(criteria,locationListener, looper);
            }

            catch (SecurityException e)
            {
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs only while no locality is stored. If neither GPS nor the network provider is on, it
     * shows a dialog that can only be closed through its buttons.
     */
    private void checkLocationIsEnabledOrNot()
    {
        SharedPreferences sharedPreferences = FacebookSdk.getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        String L = sharedPreferences.getString(Locality, "");
        if(L.equals("") || L.equals("Default"))
        {

            LocationManager locationManager = (LocationManager) FacebookSdk.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = false;
            boolean networkEnabled = false;
            try
            {

                // Each provider is checked in its own try, so an exception on one leaves only that
                // flag false.
                gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {

                networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if (!gpsEnabled && !networkEnabled) {
                new AlertDialog.Builder(getContext())
                        .setTitle("Enable GPS Service")
                        .setCancelable(false)
                        .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the system location settings without waiting for a result;
                                // the providers are checked again only on the next visit.
                                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel also stops the refresh spinner, which a load started in
                                // the same visible pass may have turned on.
                                Toast.makeText(getContext(), "Please enable location for checking news in your local area....", Toast.LENGTH_SHORT).show();
                                refreshLayout.setRefreshing(false);
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Skipped once a locality is stored, so the permission prompt appears only until a district
     * has been saved.
     */
    private void grantPermission() {
        SharedPreferences sharedPreferences = FacebookSdk.getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        String L = sharedPreferences.getString(Locality, "");
        if(L.equals("") || L.equals("Default"))
        {
            // This asks only when neither fine nor coarse location is granted. The request is
            // asynchronous, so the location lookup later in the same pass can run before the user
            // answers; onRequestPermissionsResult looks the location up again.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getContext().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // Permission is not granted, request it
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
            }
        } }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs on any answer to request 100, even a denial. Then requestSingleUpdate throws
        // SecurityException inside getlocation, which is caught, and nothing is stored.
        if (requestCode == 100) {
            getlocation();
        }
    }

    /**
     * Loads the newest window for the stored locality and shows the spinner until the first
     * delivery or a cancel. Each delivery replaces the whole list.
     */
    private void retrieveAllNews() {
        SharedPreferences sharedPreferences = FacebookSdk.getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        Local = sharedPreferences.getString(Locality, "");
        // For locality "X" on page 1, this is the last 15 News children whose Locality child
        // equals "X", in key order.
        localNewsQuery = reference.child("News").orderByChild("Locality").equalTo(Local);
        refreshLayout.setRefreshing(true);
        queryListener.listen(localNewsQuery.limitToLast(mCurrentPage*mNewsPerPage), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Each delivery holds the full window, not a delta, so the old items are cleared
                // before the children are added again.
                clearAll();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    // newsTitle, newsDate and newsImage are read as strings, and the child key
                    // becomes the item id used by the adapter.
                    String title = ds.child("newsTitle").getValue().toString();
                    String date = ds.child("newsDate").getValue().toString();
                    String image = ds.child("newsImage").getValue().toString();
                    String id = ds.getKey();
                    News news = new News();
                    news.setNewsImage(image);
                    news.setNewsTitle(title);
                    news.setNewsDate(date);
                    news.setId(id);
                    localList.add(news);
                }
                // A new adapter is attached on every delivery, not only notified, so the
                // RecyclerView always shows an adapter over the current localList.
                localAdapter = new LocalAdapter(localList);
                newsRecyclerView.setAdapter(localAdapter);
                localAdapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
                if(localList.isEmpty())
                {
                    // No news for the locality, fall back to state-wise news
                    refreshLayout.setRefreshing(true);
                    SharedPreferences sharedPreferences = FacebookSdk.getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                    // State and Locality are the same preference key, so StateWise is the same
                    // stored string as Local, now matched against each item's State child.
                    StateWise = sharedPreferences.getString(State, "");
                    localNewsQuery = reference.child("News").orderByChild("State").equalTo(StateWise);

                    // Uses the same window size as the locality query, so at page 2 the fallback
                    // also asks for the last 30 items.
                    queryListener.listen(localNewsQuery.limitToLast(mCurrentPage * mNewsPerPage), new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            clearAll();
                            for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                String title = ds.child("newsTitle").getValue().toString();
                                String date = ds.child("newsDate").getValue().toString();
                                String image = ds.child("newsImage").getValue().toString();
                                String id = ds.getKey();
                                News news = new News();
                                news.setNewsImage(image);
                                news.setNewsTitle(title);
                                news.setNewsDate(date);
                                news.setId(id);
                                localList.add(news);
                            }
                            localAdapter = new LocalAdapter(localList);
                            newsRecyclerView.setAdapter(localAdapter);
                            localAdapter.notifyDataSetChanged();
                            refreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            // A failed fallback stops the spinner and shows the error layout, as a
                            // failed locality query does.
                            refreshLayout.setRefreshing(false);
                            showError();

                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                refreshLayout.setRefreshing(false);
                showError();
            }
        });
    }

    /**
     * This listens to localNewsQuery as last built by retrieveAllNews, by locality or by state,
     * over the wider window. retrieveAllNews must have run first, or localNewsQuery is still null.
     */
    private void retrieveMoreNews(){
        SharedPreferences sharedPreferences = FacebookSdk.getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        Local = sharedPreferences.getString(Locality, "");

        // mCurrentPage has already been raised by the scroll listener, so this asks for the whole
        // larger window, not just the next 15.
        queryListener.listen(localNewsQuery.limitToLast(mCurrentPage*mNewsPerPage), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The wider window also holds the items already shown, so the list is cleared and
                // rebuilt instead of appended to.
                clearAll();
                for (DataSnapshot ds :dataSnapshot.getChildren())
                {
                    String title = ds.child("newsTitle").getValue().toString();
                    String date = ds.child("newsDate").getValue().toString();
                    String image = ds.child("newsImage").getValue().toString();
                    String id = ds.getKey();
                    News news = new News();
                    news.setNewsImage(image);
                    news.setNewsTitle(title);
                    news.setNewsDate(date);
                    news.setId(id);
                    localList.add(news);
                }
                localAdapter = new LocalAdapter(localList);
                newsRecyclerView.setAdapter(localAdapter);
                localAdapter.notifyDataSetChanged();
                // load_more is hidden whether the page loads or fails, and a failure shows no
                // error layout.
                load_more.setVisibility(View.GONE);

            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                load_more.setVisibility(View.GONE);

            }
        });
    }


    /**
     * Empties localList in place and tells any attached adapter, so the screen goes blank before
     * the next delivery; it creates the list only if it is null.
     */
    private void clearAll() {
        if(localList!=null){
            localList.clear();
            if(localAdapter!=null)
            {
                localAdapter.notifyDataSetChanged();
            }
        }
        else {
            localList = new ArrayList<>();
        }
    }

    //RefreshMethod
    @Override
    public void onRefresh() {
        // Both connected branches redo the location lookup and the news load; the first also hides
        // the error layout. retrieveAllNews turns the spinner back on.
        ConnectivityManager manager = (ConnectivityManager) FacebookSdk.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if(errorLayout.getVisibility()==View.VISIBLE){
                errorLayout.setVisibility(View.GONE);
                getlocation();
                retrieveAllNews();
            }else {
                getlocation();
                retrieveAllNews();
            }
        } else {
            // Offline, the spinner started by the swipe is stopped here, since no load will stop
            // it.
            showError();
            refreshLayout.setRefreshing(false);
        }
    }


    //LoadingMethods
    private void onLoadingSwipeRefresh(){
        // Posting to refreshLayout runs the lookup and load on the UI thread after the current
        // message, or once the view is attached if it is not yet.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                getlocation();
                retrieveAllNews();
            }
        });}

    private void showError() {
        // Only a GONE error layout is made visible; the views stay as they are, so the error
        // layout shows beside any list still present.
        if(errorLayout.getVisibility() == View.GONE){
            errorLayout.setVisibility(View.VISIBLE);
        }  }

    @Override
    public void onDestroyView() {
        // Callbacks registered through queryListener update newsRecyclerView, refreshLayout and
        // load_more, which belong to the view being destroyed, so the listeners are released here.
        super.onDestroyView();
        queryListener.remove();
    } }
