/*
 * Shows the "For You" news list: records under News whose Category2 equals "For You" are read from
 * Firebase Realtime Database into newsArrayList and shown in a RecyclerView, with a banner ad in
 * the same view. onCreateView wires the views and loads the ad. If a network is reported, it posts
 * the first retrieveAllNews; otherwise it shows the error layout. Paging widens one query instead
 * of fetching separate pages: limitToLast asks for mCurrentPage times 15 items, and each result
 * clears and rebuilds the whole list and adapter. A swipe reruns that query, reaching the bottom
 * of the NestedScrollView grows the window, and onDestroyView hands cleanup to queryListener.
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

import app.alsaria.Adapter.newsAdapter;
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
 * Implements OnRefreshListener so the SwipeRefreshLayout calls onRefresh on a pull-down.
 */
public class foryouFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Emptied and refilled on every query result; it is the list handed to each new adapter.
     */
    private ArrayList<News> newsArrayList;
    /**
     * Final, so the same instance receives every listen call and the remove call in onDestroyView.
     */
    private final QueryListener queryListener = new QueryListener();
    private app.alsaria.Adapter.newsAdapter newsAdapter;
    private RecyclerView newsRecyclerView;
    private SwipeRefreshLayout refreshLayout;
    private int pastVisibleItem;
    /**
     * Number of pages in the current window, starting at 1. It only grows, and a refresh reuses
     * it, so after two extra loads a swipe asks for 45 items.
     */
    private int mCurrentPage = 1;
    private Context mContext;
    private AdView mAdView;
    private View mView;
    private NestedScrollView scroll;
    private boolean isLoading = true;
    private int visibleItemCount;
    private int totalItem = 0;
    private RelativeLayout errorLayout;
    private DatabaseReference reference;
    /**
     * Page size; the window limit is mCurrentPage * mNewsPerPage, so 15, 30, 45 and on.
     */
    private static final int mNewsPerPage = 15;
    private ProgressBar progressBar;

    /**
     * Queries the current window and turns the refresh spinner on until a result or cancellation
     * arrives. Firebase orders the matches by Category2 and then by key. Because all matches share
     * "For You", limitToLast keeps the N with the highest keys, delivered in ascending key order.
     */
    private void retrieveAllNews() {
        Query orderedNews = reference.child("News").orderByChild("Category2").equalTo("For You").limitToLast(mCurrentPage * mNewsPerPage);
        refreshLayout.setRefreshing(true);
        queryListener.listen(orderedNews, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Each result replaces the list, so records that left the window or were deleted
                // do not linger.
                clearAll();
                for (DataSnapshot ds : snapshot.getChildren()) {
                    // Each record must have newsTitle, newsDate and newsImage; getValue() returns
                    // null for an absent child, and toString() then throws.
                    String newsTitle = ds.child("newsTitle").getValue().toString();
                    String uploadDate = ds.child("newsDate").getValue().toString();
                    String newsImage = ds.child("newsImage").getValue().toString();
                    String uniquePath = ds.getKey();
                    News news = new News();
                    news.setNewsImage(newsImage);
                    news.setNewsTitle(newsTitle);
                    news.setNewsDate(uploadDate);
                    news.setId(uniquePath);
                    newsArrayList.add(news);
                }
                // A fresh adapter is built and set for every result, replacing the previous one.
                newsAdapter = new newsAdapter(getContext(), newsArrayList);
                newsRecyclerView.setAdapter(newsAdapter);
                newsAdapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                refreshLayout.setRefreshing(false);
                // On cancellation the spinner stops, the error layout appears, and the list keeps
                // whatever it held.
                showError();

            }
        });


    }

    /**
     * Empties the list in place and notifies the current adapter so the recycler drops the old
     * rows before the rebuilt list is set. If the list is still null, it creates it instead.
     */
    private void clearAll() {
        if (newsArrayList != null) {
            newsArrayList.clear();
            if (newsAdapter != null) {
                newsAdapter.notifyDataSetChanged();
            }
        } else {
            newsArrayList = new ArrayList<>();
        }
    }


    public foryouFragment() {
        // Required empty public constructor
    }

    @SuppressLint("WrongConstant")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_foryou, container, false);

        newsRecyclerView = mView.findViewById(R.id.forYou_recyclerView);
        scroll = mView.findViewById(R.id.scroll);
        errorLayout = mView.findViewById(R.id.error_layout);
        progressBar = mView.findViewById(R.id.load_more);
        refreshLayout = mView.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.orange);

        // The callback is empty, so the ad request below is sent without waiting for
        // initialization to finish.
        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = mView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // The recycler sits inside the NestedScrollView, which does the scrolling; that is why
        // loading more is driven by the scroll view's listener.
        newsRecyclerView.setNestedScrollingEnabled(false);
        // Reverse layout with stack-from-end puts the list's last element at the top, so the
        // highest-keyed records from the query appear first.
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);
        newsRecyclerView.setLayoutManager(layoutManager);
        newsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        newsRecyclerView.setHasFixedSize(true);
        errorLayout.setVisibility(View.GONE);
        reference = FirebaseDatabase.getInstance().getReference();
        // keepSynced on the root reference keeps the local cache of the whole database in sync.
        reference.keepSynced(true);
        newsArrayList = new ArrayList<>();
        // Here the list was just created and there is no adapter yet, so clearAll changes nothing.
        clearAll();

        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Only the presence of an active network is checked, not whether it is actually connected.
        boolean isConnected = activeNetwork != null;
        if (isConnected) {
            onLoadingSwipeRefresh();
        } else {
            showError();
        }

        scroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(@NonNull NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // True only when the scroll offset exactly equals content height minus viewport
                // height. For example, 2400 of content in a 1600 viewport triggers at 800.
                // A window that is not full yet is still loading, or holds all there is.
                if(scrollY == (v.getChildAt(0).getMeasuredHeight()-v.getMeasuredHeight()) && newsArrayList.size() == mCurrentPage * mNewsPerPage) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The page goes up before the query so the query uses the larger limit; a full
                    // first page of 15 leads to a request for 30.
                    mCurrentPage++;
                    retrieveMoreNews();
                }
            }
        });

        return mView;
    }

    /**
     * Both connected branches run retrieveAllNews, and the first also hides a visible error
     * layout. Offline, the spinner is stopped here because no query will stop it.
     */
    @Override
    public void onRefresh() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected  = activeNetwork != null;
        if (isConnected) {
            if (errorLayout.getVisibility() == View.VISIBLE) {
                errorLayout.setVisibility(View.GONE);
                retrieveAllNews();
            } else {
                retrieveAllNews();
            }
        } else {
            showError();
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Runs the same query as retrieveAllNews for the widened window, but the progress bar marks
     * loading instead of the refresh spinner. On cancellation it only hides the bar: no error
     * shows, and mCurrentPage keeps its raised value.
     */
    private void retrieveMoreNews() {
        Query ascendingOrderQuery = reference.child("News").orderByChild("Category2").equalTo("For You").limitToLast(mCurrentPage * mNewsPerPage);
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
                    newsArrayList.add(news);
                }
                newsAdapter = new newsAdapter(getContext(), newsArrayList);
                newsRecyclerView.setAdapter(newsAdapter);
                newsAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                progressBar.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Posting to refreshLayout runs retrieveAllNews from the UI thread's queue after onCreateView
     * has returned, so the spinner is turned on after the view has been returned to the fragment.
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
     * Only a GONE error layout is made visible; onRefresh hides it again.
     */
    private void showError() {

        if (errorLayout.getVisibility() == View.GONE) {
            errorLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * After the view is torn down, tells queryListener to remove, because the query callbacks
     * write to this fragment's views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        queryListener.remove();
    }
}
