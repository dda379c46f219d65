/*
 * Shows a swipe-to-refresh, paged list of news entries whose Category is International, read from
 * Firebase Realtime Database, with a banner ad. onCreateView wires the views and the ad, then
 * loads the first page if a network is active or shows the error layout if not. Every load asks
 * for the last mCurrentPage * mNewsPerPage matching entries, clears the shared internationalList,
 * refills it from the snapshot and puts a new adapter on it. Scrolling the NestedScrollView to its
 * bottom raises mCurrentPage and repeats the query with the larger limit, while a swipe repeats it
 * with the current limit.
 */
package app.alsaria.tabFragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.alsaria.Adapter.international1Adapter;
import app.alsaria.Model.News;
import app.alsaria.QueryListener;
import app.alsaria.R;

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

import java.util.ArrayList;

public class InternationalFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Page size; the query limit is always the page count times this, so page 3 asks for the last
     * 45 entries.
     */
    private static final int mNewsPerPage = 15;
    /**
     * Pages requested so far, starting at 1. Only the scroll listener raises it and nothing lowers
     * it, so a swipe refresh reloads as many entries as the last scroll asked for.
     */
    private int mCurrentPage = 1;
    private DatabaseReference reference;
    /**
     * Shared by both load methods; each refill clears it first, so it only ever holds the latest
     * query window.
     */
    private ArrayList<News> internationalList;
    /**
     * All database listeners go through this one holder, and its remove is called in
     * onDestroyView.
     */
    private final QueryListener queryListener = new QueryListener();
    private international1Adapter international1Adapter;
    private RecyclerView newsRecyclerView;
    private Context mContext;
    private View mView;
    private AdView mAdView;
    private SwipeRefreshLayout refreshLayout;
    private boolean isLoading = true;
    private RelativeLayout errorLayout;
    private ProgressBar progressBar;

    private int pastVisibleItem, visibleItemCount, totalItem = 0;
    private NestedScrollView scroll;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_international, container, false);
        newsRecyclerView = mView.findViewById(R.id.International_recyclerView);
        scroll = mView.findViewById(R.id.scroll);
        errorLayout = mView.findViewById(R.id.error_layout);
        progressBar = mView.findViewById(R.id.load_more);
        // The completion callback is empty, so the ad request below is built and loaded without
        // waiting for initialization.
        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView = mView.findViewById(R.id.international_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        refreshLayout = mView.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.orange);

        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        // With reverse layout, position 0 is drawn at the bottom, so the last snapshot child added
        // to the list appears at the top. Entries with an equal Category come back sorted by key.
        lm.setStackFromEnd(true);
        lm.setReverseLayout(true);
        // The enclosing NestedScrollView does the scrolling, and its scroll listener is what
        // triggers paging.
        newsRecyclerView.setNestedScrollingEnabled(false);
        newsRecyclerView.setLayoutManager(lm);
        newsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        newsRecyclerView.setHasFixedSize(true);
        errorLayout.setVisibility(View.GONE);

        reference = FirebaseDatabase.getInstance().getReference();
        // keepSynced on the root reference keeps the whole database cached and synced on the
        // device.
        reference.keepSynced(true);

        internationalList = new ArrayList<>();
        // The list was created on the line above, so this call only clears an empty list.
        clearAll();

        // A non-null active network info is taken as being online; an offline start shows only the
        // error layout and loads nothing.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null) {
            onLoadingSwipeRefresh();
        } else {
            showError();
        }

        // Load the next page once the scroll view reaches its bottom
        scroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fires only when the scroll position exactly equals child height minus viewport
                // height, which is the bottom. A window that is not full yet is still loading, or
                // holds all there is; on a full one, each hit raises the page count by one.
                if (scrollY == (nestedScrollView.getChildAt(0).getMeasuredHeight() - nestedScrollView.getMeasuredHeight()) && internationalList.size() == mCurrentPage * mNewsPerPage) {
                    progressBar.setVisibility(View.VISIBLE);
                    mCurrentPage++;
                    retrieveMoreNews();
                }
            }
        });

        return mView;
    }

    private void retrieveAllNews() {
        // With two pages loaded this asks for the last 30 entries whose Category equals
        // International, the whole window and not just the newest page.
        Query query = reference.child("News").orderByChild("Category").equalTo("International").limitToLast(mCurrentPage * mNewsPerPage);
        // Spinner is turned on here and turned off in both callbacks.
        refreshLayout.setRefreshing(true);
        queryListener.listen(query, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Each callback delivers the full window again, so without this clear the earlier
                // entries would be duplicated.
                clearAll();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    // Every child must have newsTitle, newsDate and newsImage values, since
                    // toString is called on each of them directly.
                    String newsTitle = snapshot.child("newsTitle").getValue().toString();
                    String newsDate = snapshot.child("newsDate").getValue().toString();
                    String newsImage = snapshot.child("newsImage").getValue().toString();
                    String id = snapshot.getKey();
                    News listData = new News();
                    listData.setNewsImage(newsImage);
                    listData.setNewsTitle(newsTitle);
                    listData.setNewsDate(newsDate);
                    listData.setId(id);
                    internationalList.add(listData);
                }
                // A fresh adapter is made on the same list object every time data arrives.
                international1Adapter = new international1Adapter(internationalList);
                newsRecyclerView.setAdapter(international1Adapter);
                international1Adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                refreshLayout.setRefreshing(false);
                // A failed or denied read shows the error layout; a later swipe hides it again
                // when a network is present.
                showError();
            }
        });
    }

    private void retrieveMoreNews() {
        // Same query as retrieveAllNews, but it runs after mCurrentPage has been raised, so the
        // limit already covers the next page.
        Query query = reference.child("News").orderByChild("Category").equalTo("International").limitToLast(mCurrentPage * mNewsPerPage);
        queryListener.listen(query, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                clearAll();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    String newsTitle = snapshot.child("newsTitle").getValue().toString();
                    String newsDate = snapshot.child("newsDate").getValue().toString();
                    String newsImage = snapshot.child("newsImage").getValue().toString();
                    String id = snapshot.getKey();
                    News listData = new News();
                    listData.setNewsImage(newsImage);
                    listData.setNewsTitle(newsTitle);
                    listData.setNewsDate(newsDate);
                    listData.setId(id);
                    internationalList.add(listData);
                }
                international1Adapter = new international1Adapter(internationalList);
                newsRecyclerView.setAdapter(international1Adapter);
                international1Adapter.notifyDataSetChanged();
                // The bottom progress bar, not the swipe spinner, marks a page load.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On failure only the progress bar is hidden; mCurrentPage stays raised, so a
                // later swipe or scroll keeps the larger limit.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Clears the list and tells any existing adapter, or creates the list if it is still null, so
     * callers can always add to it afterwards.
     */
    private void clearAll() {
        if (internationalList != null) {
            internationalList.clear();
            if (international1Adapter != null) {
                international1Adapter.notifyDataSetChanged();
            }
        } else {
            internationalList = new ArrayList<>();
        }
    }

    @Override
    public void onRefresh() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null) {
            // Both branches load the same way; the visible case first hides the error layout so
            // the reloaded list can show.
            if (errorLayout.getVisibility() == View.VISIBLE) {
                errorLayout.setVisibility(View.GONE);
                retrieveAllNews();
            } else {
                retrieveAllNews();
            }
        } else {
            showError();
            // The swipe gesture already started the spinner, so it must be stopped here when no
            // load will run.
            refreshLayout.setRefreshing(false);
        }
    }

    private void onLoadingSwipeRefresh() {
        // Posting defers the load until the layout has been attached, so setRefreshing(true) in
        // retrieveAllNews can show the spinner.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                retrieveAllNews();
            }
        });
    }

    private void showError() {
        // Shows the error layout only if it is gone, so repeated calls leave it visible as it is.
        if (errorLayout.getVisibility() == View.GONE) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hands control to queryListener once the views are destroyed, so callbacks do not keep
        // touching views that are gone.
        queryListener.remove();
    }
}
