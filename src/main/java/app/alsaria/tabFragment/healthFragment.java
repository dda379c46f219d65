/*
 * Shows the Health news list: records under News whose Category equals "Health" are read from
 * Firebase Realtime Database into FitList and displayed through HealthAdapter in a RecyclerView,
 * with a banner ad in the same view. onCreateView sets up the views and the ad, then either posts
 * the first retrieveAllNews or shows the error layout when no network is reported. Each query asks
 * for the last mCurrentPage * 15 matches and rebuilds FitList and the adapter from the result.
 * Reaching the bottom of the NestedScrollView raises the page and reruns the query with the larger
 * limit, a swipe reruns it as is, and onDestroyView hands cleanup to queryListener.
 */
package app.alsaria.tabFragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.alsaria.Adapter.HealthAdapter;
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

/**
 * Registered as its own refresh listener, so a pull-down on the refresh layout calls onRefresh.
 */
public class healthFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private AdView mAdView;
    private RecyclerView newsRecyclerView;
    private DatabaseReference reference;
    private int visibleItemCount;
    private int totalItem = 0;
    private int pastVisibleItem;
    private boolean isLoading = true;
    /**
     * Rebuilt from each query result and passed to every new HealthAdapter.
     */
    private ArrayList<News> FitList;
    /**
     * One instance for the fragment's lifetime, used by both queries and by onDestroyView.
     */
    private final QueryListener queryListener = new QueryListener();
    private Context mContext;
    private HealthAdapter healthAdapter;
    private NestedScrollView scroll;
    /**
     * Pages in the current window, starting at 1; a swipe refresh does not reset it, so it reloads
     * the whole grown window.
     */
    private int mCurrentPage = 1;
    private RelativeLayout errorLayout;
    /**
     * Items per page; page 3 asks for 45 records.
     */
    private static final int mNewsPerPage = 15;
    private View mView;
    private ProgressBar progressBar;

    public healthFragment() {
        // Required empty public constructor
    }

    @SuppressLint("WrongConstant")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_health, container, false);

        newsRecyclerView = mView.findViewById(R.id.fitness_recycler_view);
        progressBar = mView.findViewById(R.id.load_more);
        refreshLayout = mView.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.orange);
        scroll = mView.findViewById(R.id.scroll);
        errorLayout = mView.findViewById(R.id.error_layout);

        // With an empty completion callback, the ad loads right away instead of after
        // initialization.
        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = mView.findViewById(R.id.health_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Stack-from-end plus reverse layout shows the list's last element at the top, so the
        // record with the highest key is shown first.
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);
        // Scrolling is left to the enclosing NestedScrollView, whose listener below triggers
        // paging.
        newsRecyclerView.setNestedScrollingEnabled(false);
        newsRecyclerView.setLayoutManager(layoutManager);
        newsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        newsRecyclerView.setHasFixedSize(true);
        errorLayout.setVisibility(View.GONE);
        reference = FirebaseDatabase.getInstance().getReference();
        // Keeps the local cache for the whole database root in sync.
        reference.keepSynced(true);
        FitList = new ArrayList<>();
        // Runs on a just-created empty list with no adapter, so it has no effect yet.
        clearAll();

        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // An active network merely existing counts as connected; its connection state is not
        // checked.
        boolean isConnected = activeNetwork != null;
        if (isConnected) {
            onLoadingSwipeRefresh();
        } else {
            showError();
        }

        scroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(@NonNull NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // True only at the exact bottom, where the offset equals content height minus
                // viewport height. For example, 3000 of content in a 1800 viewport triggers at
                // 1200.
                // A window that is not full yet is still loading, or holds all there is.
                if(scrollY == (v.getChildAt(0).getMeasuredHeight()-v.getMeasuredHeight()) && FitList.size() == mCurrentPage * mNewsPerPage) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Raised first so retrieveMoreNews reads the new limit; after a full 15-item
                    // page the next request is for 30.
                    mCurrentPage++;
                    retrieveMoreNews();
                }
            }
        });

        return mView;
    }

    /**
     * Turns the refresh spinner on and queries the current window. All matches share Category
     * "Health", so the ordering falls back to key, and limitToLast returns the highest-keyed N in
     * ascending key order.
     */
    private void retrieveAllNews() {
        Query orderedNews = reference.child("News").orderByChild("Category").equalTo("Health").limitToLast(mCurrentPage * mNewsPerPage);
        refreshLayout.setRefreshing(true);
        queryListener.listen(orderedNews, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Each result starts from an empty list, so the shown records are exactly those in
                // the latest snapshot.
                clearAll();
                for (DataSnapshot ds : snapshot.getChildren()) {
                    // A record lacking newsTitle, newsDate or newsImage yields null from
                    // getValue(), and toString() then throws.
                    String newsTitle = ds.child("newsTitle").getValue().toString();
                    String uploadDate = ds.child("newsDate").getValue().toString();
                    String newsImage = ds.child("newsImage").getValue().toString();
                    String uniquePath = ds.getKey();
                    News news = new News();
                    news.setNewsImage(newsImage);
                    news.setNewsTitle(newsTitle);
                    news.setNewsDate(uploadDate);
                    news.setId(uniquePath);
                    FitList.add(news);
                }
                // A new adapter replaces the old one on every result.
                healthAdapter = new HealthAdapter(getContext(), FitList);
                newsRecyclerView.setAdapter(healthAdapter);
                healthAdapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Cancellation stops the spinner and shows the error layout; FitList is left as it
                // was.
                refreshLayout.setRefreshing(false);
                showError();
            }
        });


    }

    /**
     * Same query as retrieveAllNews, with the progress bar instead of the spinner as the loading
     * cue. A cancellation hides the bar without showing the error layout, and mCurrentPage stays
     * raised.
     */
    private void retrieveMoreNews() {
        Query ascendingOrderQuery = reference.child("News").orderByChild("Category").equalTo("Health").limitToLast(mCurrentPage * mNewsPerPage);
        queryListener.listen(ascendingOrderQuery, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                clearAll();
                for (DataSnapshot ds : snapshot.getChildren()) {
                    String newsTitle = ds.child("newsTitle").getValue().toString();
                    String uploadDate = ds.child("newsDate").getValue().toString();
                    String newsImage = ds.child("newsImage").getValue().toString();
                    String uniquePath = ds.getKey();
                    News news = new News();
                    news.setNewsImage(newsImage);
                    news.setNewsTitle(newsTitle);
                    news.setNewsDate(uploadDate);
                    news.setId(uniquePath);
                    FitList.add(news);
                }
                healthAdapter = new HealthAdapter(getContext(), FitList);
                newsRecyclerView.setAdapter(healthAdapter);
                healthAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Clears FitList in place and notifies the current adapter so stale rows go away before the
     * new adapter is set; if FitList is null, it is created instead.
     */
    private void clearAll() {
        if (FitList != null) {
            FitList.clear();
            if (healthAdapter != null) {
                healthAdapter.notifyDataSetChanged();
            }
        } else {
            FitList = new ArrayList<>();
        }
    }

    @Override
    public void onRefresh() {
        // A swipe always queries here, with no connectivity check, and hides the error view of an
        // offline start.
        errorLayout.setVisibility(View.GONE);
        retrieveAllNews();
    }

    /**
     * Posting to refreshLayout defers retrieveAllNews to the UI thread's queue, so it runs after
     * onCreateView returns.
     */
    private void onLoadingSwipeRefresh() {
        refreshLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        retrieveAllNews();
                    }
                }
        );
    }

    /**
     * Makes the error layout visible only if it is GONE; onRefresh is what hides it again.
     */
    private void showError() {

        if (errorLayout.getVisibility() == View.GONE) {
            errorLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * After the view is destroyed, asks queryListener to remove, since the query callbacks update
     * this fragment's views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        queryListener.remove();
    }
}
