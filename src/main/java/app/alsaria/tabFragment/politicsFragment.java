/*
 * Shows the politics news feed: it reads news entries whose Category is "Politics" from the
 * Firebase database into politicsList and displays them in a RecyclerView, above a banner ad. The
 * first load starts from onCreateView only when a network is active; otherwise an error layout is
 * shown. A swipe reloads through onRefresh. Reaching the bottom of the NestedScrollView raises
 * mCurrentPage, and the whole enlarged window is queried again. Each result replaces politicsList
 * through clearAll and gets a new adapter; onDestroyView calls remove on the queryListener that
 * each listen call went through.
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

import app.alsaria.Adapter.politicsAdapter;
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

public class politicsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private View mView;
    private Context mContext;
    private SwipeRefreshLayout refreshLayout;
    private AdView mAdView;
    private DatabaseReference reference;
    private ProgressBar progressBar;
    private RelativeLayout errorLayout;
    private RecyclerView newsRecyclerView;
    private politicsAdapter politicsAdapter;
    private NestedScrollView scroll;
    private ArrayList<News> politicsList;
    private final QueryListener queryListener = new QueryListener();

    /**
     * One-based page count; the query window is always mCurrentPage * mNewsPerPage entries, so
     * page 3 asks for 45.
     */
    private int mCurrentPage = 1;
    private boolean isLoading = true;
    private int visibleItemCount, totalItem = 0, pastVisibleItem;
    /**
     * Page size, used both for the query limit and for the full-window check in the scroll
     * listener.
     */
    private static final int mNewsPerPage = 15;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_politics, container, false);
        newsRecyclerView = mView.findViewById(R.id.politics_recycler_view);
        refreshLayout = mView.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);
        scroll = mView.findViewById(R.id.scroll);

        // The completion callback is empty, so the ad request below does not wait for
        // initialization to finish.
        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView = mView.findViewById(R.id.politics_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        refreshLayout.setColorSchemeResources(R.color.orange);
        errorLayout = mView.findViewById(R.id.error_layout);
        progressBar = mView.findViewById(R.id.load_more);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // With equal Category values, Firebase orders children by key, so the snapshot arrives
        // with the highest keys last; the reversed layout puts that last item at the top.
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);
        newsRecyclerView.setLayoutManager(linearLayoutManager);
        newsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        newsRecyclerView.setHasFixedSize(true);

        errorLayout.setVisibility(View.GONE);
        reference = FirebaseDatabase.getInstance().getReference();
        // keepSynced on the root reference asks Firebase to keep the whole database cached and
        // synced locally.
        reference.keepSynced(true);

        politicsList = new ArrayList<>();

        // politicsList was just created, so this only empties it; with no adapter yet, nothing is
        // notified.
        clearAll();
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active; then no query runs and only
        // the error layout appears.
        if (networkInfo != null){
            onLoadingSwipeRefresh();
        }
        else {
            showError();
        }
        // Load the next page once the scroll view reaches its bottom
        scroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The maximum scroll is the child's height minus the viewport's height (3000 -
                // 1200 = 1800), so equality means the bottom is reached.
                // A window that is not full yet is still loading, or holds all there is.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight()-v.getMeasuredHeight()) && politicsList.size() == mCurrentPage * mNewsPerPage){
                    progressBar.setVisibility(View.VISIBLE);
                    // The increment must come first, because retrieveMoreNews reads mCurrentPage
                    // to size its query (page 2 asks for 30).
                    mCurrentPage++;
                    retrieveMoreNews();
                }
            }
        });
        return mView;
    }

    private void retrieveAllNews() {
        // The limit reads the current page, so after paging to page 3 a swipe refresh reloads all
        // 45 entries, not just 15.
        final Query getPoliticsNewsList = reference.child("News").orderByChild("Category")
                .equalTo("Politics")
                .limitToLast(mCurrentPage * mNewsPerPage);

        // Shows the spinner for loads that onLoadingSwipeRefresh starts, where no swipe gesture
        // has set it.
        refreshLayout.setRefreshing(true);
        queryListener.listen(getPoliticsNewsList, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The snapshot holds the whole window, not just a new page, so the list is emptied
                // and rebuilt instead of appended to; this also applies when the listener fires
                // again after a data change.
                clearAll();
                for(DataSnapshot newsSnap : snapshot.getChildren()){
                    String title = newsSnap.child("newsTitle").getValue().toString();
                    String date = newsSnap.child("newsDate").getValue().toString();
                    String imageUrl = newsSnap.child("newsImage").getValue().toString();
                    String id = newsSnap.getKey();
                    News news = new News();
                    news.setNewsImage(imageUrl);
                    news.setNewsTitle(title);
                    news.setNewsDate(date);
                    news.setId(id);
                    politicsList.add(news);
                }
                // A new adapter is built over the same politicsList object each time and attached
                // to the RecyclerView.
                politicsAdapter = new politicsAdapter(getContext(), politicsList);
                newsRecyclerView.setAdapter(politicsAdapter);
                politicsAdapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // On a failed load the spinner is stopped and the error layout is shown; the list
                // keeps its old contents.
                refreshLayout.setRefreshing(false);
                showError();
            }
        });
    }

    private void retrieveMoreNews() {
        // The same query as retrieveAllNews, made with the already incremented page, so it fetches
        // the old entries plus the next 15.
        final Query getPoliticsNewsList = reference.child("News").orderByChild("Category")
                .equalTo("Politics")
                .limitToLast(mCurrentPage * mNewsPerPage);
        queryListener.listen(getPoliticsNewsList, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Emptied because the result repeats the earlier entries as well as the new ones.
                clearAll();
                for(DataSnapshot newsSnap : snapshot.getChildren()){
                    String title = newsSnap.child("newsTitle").getValue().toString();
                    String date = newsSnap.child("newsDate").getValue().toString();
                    String imageUrl = newsSnap.child("newsImage").getValue().toString();
                    String id = newsSnap.getKey();
                    News news = new News();
                    news.setNewsImage(imageUrl);
                    news.setNewsTitle(title);
                    news.setNewsDate(date);
                    news.setId(id);
                    politicsList.add(news);
                }
                politicsAdapter = new politicsAdapter(getContext(), politicsList);
                newsRecyclerView.setAdapter(politicsAdapter);
                politicsAdapter.notifyDataSetChanged();
                // This path shows progress with the bottom progressBar rather than the refresh
                // spinner, so only the bar is hidden here.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A failed page load only hides the bar and shows no error; mCurrentPage keeps its
                // raised value.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Empties the list in place, so an adapter holding this list sees it empty; a new list is
     * created only if none exists yet.
     */
    private void clearAll(){
        if (this.politicsList != null) {
            this.politicsList.clear();

            if (politicsAdapter != null) {
                this.politicsAdapter.notifyDataSetChanged();
            }
        }
        else {
            this.politicsList = new ArrayList<>();
        }
    }

    @Override
    public void onRefresh() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null){
            // Both branches reload; the error layout is hidden first when a network is back.
            if (errorLayout.getVisibility() == View.VISIBLE){
                errorLayout.setVisibility(View.GONE);
                retrieveAllNews();
            }
            else {
                retrieveAllNews();
            }
        }
        else {
            showError();
            // SwipeRefreshLayout set the spinner when the swipe began, so it has to be stopped
            // here because no query will run.
            refreshLayout.setRefreshing(false);
        }

    }

    private void onLoadingSwipeRefresh() {
        // post queues the first load on the view's message queue, so it runs after onCreateView
        // has returned.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                retrieveAllNews();
            }
        });
    }

    private void showError() {
        // Only turns the layout visible; onRefresh hides it again once a network is active.
        if (errorLayout.getVisibility() == View.GONE){
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        queryListener.remove();
    }
}
