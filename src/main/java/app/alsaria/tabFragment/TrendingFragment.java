/*
 * Shows the news items flagged as trending from Firebase Realtime Database in a reversed
 * RecyclerView inside a NestedScrollView, with a banner ad, swipe-to-refresh and paging. The first
 * load, every refresh and every further page run one query for children of "News" whose Category2
 * equals "Trending", limited to the last mCurrentPage × mNewsPerPage items. Each snapshot clears
 * FList and rebuilds it and a new TrendingAdapter. onCreateView posts the first load when a
 * network exists and otherwise shows the error layout. Reaching the bottom of the scroll view
 * grows mCurrentPage and calls retrieveMoreNews, and queryListener carries every query until
 * onDestroyView calls its remove.
 */
package app.alsaria.tabFragment;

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
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.alsaria.Adapter.TrendingAdapter;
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
 * Registered as the refresh listener of refreshLayout, so a pull-down gesture lands in onRefresh.
 */
public class TrendingFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private View mView;
    private TrendingAdapter trendingAdapter;
    /**
     * Rows on screen, shared by both loaders and clearAll; its size against mCurrentPage ×
     * mNewsPerPage tells the scroll listener whether the last window came back full.
     */
    private ArrayList<News> FList;
    /**
     * One final helper receives every query listened to here, and onDestroyView calls remove on
     * it.
     */
    private final QueryListener queryListener = new QueryListener();
    private AdView mAdview ;
    private RecyclerView newsRecyclerView;
    private Context mContext;
    private DatabaseReference reference;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout errorLayout;
    private NestedScrollView scroll;
    private ProgressBar progressBar;
    /**
     * Items per page: the query window grows by 15 each time the bottom is reached, 15, 30, 45 and
     * so on.
     */
    private static final int mNewsPerPage = 15;
    /**
     * Never reset, so a swipe after paging keeps the larger window, for example 45 items on page
     * 3.
     */
    private int mCurrentPage = 1;
    private int pastVisibleItem, totalItem,visibleItemCount;
    private boolean isLoading = true;
    AdView mAdView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container,
                             @NonNull Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_trending, container, false);

        newsRecyclerView = mView.findViewById(R.id.featured_recycler_view);
        refreshLayout = mView.findViewById(R.id.refresh);
        scroll = mView.findViewById(R.id.scroll);
        refreshLayout.setOnRefreshListener(this);
        progressBar = mView.findViewById(R.id.load_more);

        refreshLayout.setColorSchemeResources(R.color.orange);
        errorLayout = mView.findViewById(R.id.error_layout);
        // The initialization callback is empty, and the ad is requested immediately afterwards.
        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = mView.findViewById(R.id.trending_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // With both settings the final adapter item sits at the top, so the last items returned by
        // limitToLast appear first.
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);

         // Turning off the RecyclerView's own nested scrolling leaves the scrolling to the
         // enclosing NestedScrollView, whose listener below drives the paging.
         newsRecyclerView.setNestedScrollingEnabled(false);
        newsRecyclerView.setLayoutManager(linearLayoutManager);
        newsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Declares that adapter updates never resize the RecyclerView itself.
        newsRecyclerView.setHasFixedSize(true);

        errorLayout.setVisibility(View.GONE);

        reference = FirebaseDatabase.getInstance().getReference();
        // Keeps the database root synchronised on the device even without an active listener.
        reference.keepSynced(true);
        FList = new ArrayList<>();
        // FList was created one line earlier, so this only clears it and notifies a previous
        // adapter, if any.
        clearAll();
        // A null active network means no default connection; then the error layout appears and no
        // query is started.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null){
            onLoadingSwipeRefresh();
        }else {
            showError();
        }

        // Load the next page once the scroll view reaches its bottom
        scroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fires only at the exact bottom. With content 2500 px tall in a 1000 px viewport,
                // that is scrollY 1500.
                // A window that is not full yet is still loading, or holds all there is.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) && FList.size() == mCurrentPage * mNewsPerPage){
                    progressBar.setVisibility(View.VISIBLE);
                    mCurrentPage++;
                    retrieveMoreNews();
                }
            }
        });
        return  mView;
    }

    /**
     * Starts the spinner and listens for the current window; data replaces the list and stops the
     * spinner, and a cancel stops it and shows the error layout. Called by the posted first load
     * and by each swipe.
     */
    private void retrieveAllNews() {
        // Ties on Category2 are ordered by key, so limitToLast keeps the last keys among the
        // Trending items, 15 on page 1.
        Query query = reference.child("News").orderByChild("Category2").equalTo("Trending").limitToLast(mCurrentPage * mNewsPerPage);
        refreshLayout.setRefreshing(true);

        queryListener.listen(query, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The listener gets the whole result on every delivery, including later changes to
                // the data, so the list is emptied before refilling to avoid repeated rows.
                clearAll();
                for (DataSnapshot editorDS : snapshot.getChildren()) {
                    String newsTitle = editorDS.child("newsTitle").getValue().toString();
                    String newsDate = editorDS.child("newsDate").getValue().toString();
                    String newsImage = editorDS.child("newsImage").getValue().toString();
                    String id = editorDS.getKey();
                    News news = new News();
                    news.setNewsImage(newsImage);
                    news.setNewsTitle(newsTitle);
                    news.setNewsDate(newsDate);
                    news.setId(id);
                    FList.add(news);
                }
                // A new adapter is attached for each snapshot, built on the refilled list.
                trendingAdapter = new TrendingAdapter(getContext(), FList);
                newsRecyclerView.setAdapter(trendingAdapter);
                trendingAdapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                refreshLayout.setRefreshing(false);
                showError();
            }
        });

    }

    /**
     * Clears FList in place and notifies the current adapter, if there is one, so it stops showing
     * rows that are gone; creates the list if it is null.
     */
    private void clearAll() {
        if (FList != null) {
            FList.clear();
            if (trendingAdapter != null) {
                trendingAdapter.notifyDataSetChanged();
            }
        }else{
            FList = new ArrayList<>();
        }

    }

    /**
     * Re-runs the full query with the window the scroll listener just enlarged, for example 30 on
     * page 2, replacing every row rather than adding the new ones. Progress is shown through the
     * bottom ProgressBar, and a cancel only hides it.
     */
    private void retrieveMoreNews() {
        Query query = reference.child("News").orderByChild("Category2").equalTo("Trending").limitToLast(mCurrentPage * mNewsPerPage);

        queryListener.listen(query, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                clearAll();
                for (DataSnapshot editorDS : snapshot.getChildren()) {
                    String newsTitle = editorDS.child("newsTitle").getValue().toString();
                    String newsDate = editorDS.child("newsDate").getValue().toString();
                    String newsImage = editorDS.child("newsImage").getValue().toString();
                    String id = editorDS.getKey();
                    News news = new News();
                    news.setNewsImage(newsImage);
                    news.setNewsTitle(newsTitle);
                    news.setNewsDate(newsDate);
                    news.setId(id);
                    FList.add(news);
                }
                trendingAdapter = new TrendingAdapter(getContext(), FList);
                newsRecyclerView.setAdapter(trendingAdapter);
                trendingAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                progressBar.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onRefresh() {
            // Reloads without a connectivity check, hiding the error layout of an offline start.
            errorLayout.setVisibility(View.GONE);
            // Uses the current mCurrentPage, so after two pages this reloads 30 items.
            retrieveAllNews();

    }

    /**
     * Defers the first load to the refresh layout's message queue so the spinner is turned on
     * after onCreateView has finished.
     */
    private void onLoadingSwipeRefresh(){
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                retrieveAllNews();
            }
        });
    }

    /**
     * Shows the error layout only when it is GONE; an INVISIBLE layout is left as it is.
     */
    private void showError(){
        if (errorLayout.getVisibility() == View.GONE){
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * remove is called on the helper that received every query, as the view that the callbacks
     * write to goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        queryListener.remove();
    }
}
