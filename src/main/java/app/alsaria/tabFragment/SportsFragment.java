/*
 * Shows sports news from Firebase Realtime Database in a reversed RecyclerView, with a banner ad,
 * swipe-to-refresh and paging as the user scrolls. Every load runs one query for children of
 * "News" whose Category equals "Sports", capped to the last mCurrentPage × mNewsPerPage items.
 * Each snapshot rebuilds the whole list and adapter; rows are never appended. onCreateView wires
 * the views, checks for a network, and then either posts the first load or shows the error layout.
 * A swipe calls onRefresh, and reaching the bottom of the scroll view raises mCurrentPage and runs
 * retrieveMoreNews; both loaders share Sportslist, clearAll and queryListener, and onDestroyView
 * calls remove on queryListener.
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

import app.alsaria.Adapter.SportsAdapter;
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
 * Implements OnRefreshListener so the swipe gesture on refreshLayout calls onRefresh on this
 * fragment.
 */
public class SportsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private View mView;
    private SportsAdapter sportsAdapter;
    /**
     * Rows currently shown; emptied and refilled from each snapshot, and its size is compared with
     * mCurrentPage × mNewsPerPage to decide whether another page may exist.
     */
    private ArrayList<News> Sportslist;
    /**
     * Final, so both loaders and onDestroyView go through the same helper object.
     */
    private final QueryListener queryListener = new QueryListener();
    private AdView mAdView;
    private RecyclerView newsRecyclerView;
    private Context mContext;
    private DatabaseReference reference;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout errorLayout;
    private NestedScrollView scroll;
    private ProgressBar progressBar;
    /**
     * Page size: the query window is mCurrentPage × 15, so page 1 asks for 15 items and page 3 for
     * 45.
     */
    private static final int mNewsPerPage = 15;
    /**
     * Starts at 1 and is only ever incremented; a refresh does not reset it, so a swipe after
     * reaching page 2 reloads 30 items.
     */
    private int mCurrentPage = 1;
    private int pastVisibleItem, totalItem,visibleItemCount;
    private boolean isLoading = true;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container,
                             @NonNull Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_sports, container, false);

        totalItem = 0;
        newsRecyclerView = mView.findViewById(R.id.Sports_recyclerView);
        errorLayout = mView.findViewById(R.id.error_layout);
        progressBar = mView.findViewById(R.id.load_more);

        // The completion callback does nothing, and the ad request below is made without waiting
        // for it.
        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = mView.findViewById(R.id.sports_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        refreshLayout = mView.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);
        scroll = mView.findViewById(R.id.scroll);

        refreshLayout.setColorSchemeResources(R.color.orange);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // Together these put the last adapter item at the top; since limitToLast keeps the final
        // items in query order, the last of those is shown first.
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);

        newsRecyclerView.setLayoutManager(linearLayoutManager);
        newsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself on updates.
        newsRecyclerView.setHasFixedSize(true);

        errorLayout.setVisibility(View.GONE);
        reference = FirebaseDatabase.getInstance().getReference();
        // Asks the client to keep the database root synchronised locally even when no listener is
        // attached.
        reference.keepSynced(true);
        Sportslist = new ArrayList<>();
        // The list was just created, so this only clears an empty list and notifies an adapter
        // left over from an earlier view, if there is one.
        clearAll();
        // getActiveNetworkInfo returns null when there is no default network; only in that case is
        // the error layout shown instead of starting the first load.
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
                // True only when scrolled exactly to the bottom. With content 3000 px tall in a
                // 1200 px viewport, it fires at scrollY 1800.
                // A window that is not full yet is still loading, or holds all there is.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) && Sportslist.size() == mCurrentPage * mNewsPerPage){
                    progressBar.setVisibility(View.VISIBLE);
                    mCurrentPage++;
                    retrieveMoreNews();
                }
            }
        });

        return  mView;
    }

    /**
     * Loads the current window and shows the swipe spinner while waiting. On data it replaces the
     * list and stops the spinner; on cancel it stops the spinner and shows the error layout. It is
     * reached from the posted first load and from every online swipe.
     */
    private void retrieveAllNews() {
        // All matching children share one Category value, so the database orders them by key and
        // limitToLast keeps the last keys: on page 2 that is the final 30 Sports items.
        Query query = reference.child("News").orderByChild("Category").equalTo("Sports").limitToLast(mCurrentPage * mNewsPerPage);
        refreshLayout.setRefreshing(true);
        queryListener.listen(query, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A value listener receives the full result each time and again whenever the
                // matching data changes, so the list is emptied first; without this, each update
                // would add duplicate rows.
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
                    Sportslist.add(news);
                }
                // A fresh adapter is set on every snapshot, built on the refilled list.
                sportsAdapter = new SportsAdapter(getContext(), Sportslist);
                newsRecyclerView.setAdapter(sportsAdapter);
                sportsAdapter.notifyDataSetChanged();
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
     * Runs the same query as retrieveAllNews, with the window the scroll listener has just grown,
     * for example 30 on page 2. It signals progress through the bottom ProgressBar rather than the
     * swipe spinner, and a cancel only hides that bar without showing the error layout.
     */
    private void retrieveMoreNews() {
        Query query = reference.child("News").orderByChild("Category").equalTo("Sports").limitToLast(mCurrentPage * mNewsPerPage);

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
                    Sportslist.add(news);
                }
                sportsAdapter = new SportsAdapter(getContext(), Sportslist);
                newsRecyclerView.setAdapter(sportsAdapter);
                sportsAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                progressBar.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Empties the shared list in place and tells the adapter, if any, that its data changed, so it
     * does not keep rows the list no longer holds; it creates the list when it is still null.
     */
    private void clearAll() {
        if (Sportslist != null) {
            Sportslist.clear();
            if (sportsAdapter != null) {
                sportsAdapter.notifyDataSetChanged();
            }
        }else{
            Sportslist = new ArrayList<>();
        }

    }

    /**
     * Called by the swipe gesture, so the spinner is already showing; with a network it hides any
     * error layout and reloads the current window, whichever branch runs.
     */
    @Override
    public void onRefresh() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null){
            if (errorLayout.getVisibility() == View.VISIBLE){
                errorLayout.setVisibility(View.GONE);
                retrieveAllNews();
            }else {
                retrieveAllNews();
            }
        }else {
            // Offline: the error layout is shown and the spinner that the gesture started is
            // stopped here, because retrieveAllNews is not called to stop it.
            showError();
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Posts the first load to the refresh layout's message queue so it, including
     * setRefreshing(true), runs after onCreateView has returned rather than during inflation.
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
     * Only a GONE error layout is made visible; any other state is left unchanged.
     */
    private void showError(){
        if (errorLayout.getVisibility() == View.GONE){
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The view that the callbacks update is being torn down, so remove is called on the same
     * helper that every listen call went through.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        queryListener.remove();
    }
}
