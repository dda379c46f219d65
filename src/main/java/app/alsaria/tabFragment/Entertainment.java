/*
 * Shows the news entries whose Category is Entertainment, read from the Firebase Realtime
 * Database, in a reversed list with a banner ad, pull-to-refresh and page-by-page loading.
 * onCreateView wires up the views and checks connectivity, then either queues a first
 * retrieveAllNews or shows the error layout. retrieveAllNews and retrieveMoreNews run the same
 * query, sized by mCurrentPage times mNewsPerPage. Each result rebuilds EntertainmentList from
 * scratch and attaches a fresh TrendingAdapter. The scroll listener raises mCurrentPage only when
 * the list holds a full window, and onDestroyView calls remove on queryListener.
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

public class Entertainment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private View mView;
    private Context mContext;
    private RecyclerView newsRecyclerView;
    private TrendingAdapter trendingAdapter;

    private RelativeLayout errorLayout;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds only the current window, since every data callback clears and refills it; its size
     * therefore equals the number of entries the last query returned.
     */
    private ArrayList<News> EntertainmentList;
    /**
     * One QueryListener instance is handed every query for the fragment's whole life;
     * onDestroyView calls its remove when the view is torn down.
     */
    private final QueryListener queryListener = new QueryListener();
    private DatabaseReference reference;

    private AdView mAdView;

    private NestedScrollView scroll;
    private ProgressBar progressBar;
    private int pastVisibleItem, visibleItemCount,totalItem;
    /**
     * One-based page count that sets the query size mCurrentPage * mNewsPerPage: page 1 asks for
     * 15 entries, page 3 for 45.
     */
    private int mCurrentPage = 1;
    private static final int mNewsPerPage = 15;
    private boolean isLoading = true;

    public Entertainment() {
        totalItem = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView =inflater.inflate(R.layout.fragment_entertainment,container,false);
        newsRecyclerView =mView.findViewById(R.id.entertainment_recycler_view);
        scroll = mView .findViewById(R.id.scroll);
        errorLayout=mView.findViewById(R.id.error_layout);
        progressBar =mView.findViewById(R.id.load_more);

        // The completion callback is empty, and the ad request below is built and loaded without
        // waiting for it.
        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView = mView.findViewById(R.id.entertainment_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        refreshLayout =mView.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.orange);

        LinearLayoutManager linearLayoutManager =new LinearLayoutManager(getContext());
        // With reverse layout the adapter's last entry is drawn at the top, so the final entries
        // of the query result appear first.
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);
        // Nested scrolling is off so the enclosing NestedScrollView does the scrolling; its scroll
        // listener below is what detects the bottom and triggers paging.
        newsRecyclerView.setNestedScrollingEnabled(false);
        newsRecyclerView.setLayoutManager(linearLayoutManager);
        newsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        newsRecyclerView.setHasFixedSize(true);
        errorLayout.setVisibility(View.GONE);
        reference = FirebaseDatabase.getInstance().getReference();
        // keepSynced asks the client to keep the root location synchronized locally, so queries
        // below can be answered from the local copy.
        reference.keepSynced(true);


        EntertainmentList =new ArrayList<>();
        clearAll();

        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no query is made; the error layout stays until a swipe
        // refresh finds a connection.
        if (conMgr.getActiveNetworkInfo()!= null) {
            onLoadingSwipeRefresh();
        } else {
            showError();
        }

        // Load the next page once the scroll view reaches its bottom
        scroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Matches only when fully scrolled down. For example, content 2400 px tall in a
                // 1600 px view triggers at scrollY 800 exactly.
                // A window that is not full yet is still loading, or holds all there is.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) && EntertainmentList.size() == mCurrentPage * mNewsPerPage)
                {
                    progressBar.setVisibility(View.VISIBLE);
                    // The page is raised before the query, so retrieveMoreNews asks for one more
                    // window, e.g. 30 entries on page 2.
                    mCurrentPage++;
                    retrieveMoreNews();
                }
            }
        });

        return mView;
    }

    private void retrieveAllNews() {
        // The Category filter plus limitToLast keeps the last N matching entries, with N =
        // mCurrentPage * mNewsPerPage; onRefresh does not reset mCurrentPage, so after paging to 2
        // a refresh also asks for 30.
        Query query = reference.child("News").orderByChild("Category").equalTo("Entertainment").limitToLast(mCurrentPage * mNewsPerPage);
        // Setting the spinner here means both the first load and a swipe refresh show it until
        // onDataChange or onCancelled turns it off.
        refreshLayout.setRefreshing(true);
        queryListener.listen(query, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each delivery replaces the list rather than appending, since the snapshot
                // already holds the whole window of old and new entries alike.
                clearAll();
                for(DataSnapshot snapshot : dataSnapshot.getChildren()){
                    // The title, date and image of each child are read as the string forms of
                    // their values and copied into a new News, with the child's key as its id.
                    String newsTitle = snapshot.child("newsTitle").getValue().toString();
                    String newsDate = snapshot.child("newsDate").getValue().toString();
                    String newsImage = snapshot.child("newsImage").getValue().toString();
                    String id = snapshot.getKey();

                    News news = new News();
                    news.setNewsImage(newsImage);
                    news.setNewsTitle(newsTitle);
                    news.setNewsDate(newsDate);
                    news.setId(id);
                    EntertainmentList.add(news);
                }
                // A new adapter is built and set on every delivery over the same list object, so
                // the view always reflects the latest window.
                trendingAdapter = new TrendingAdapter(getContext(), EntertainmentList);
                newsRecyclerView.setAdapter(trendingAdapter);
                trendingAdapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On failure the spinner stops and the error layout appears; the list keeps
                // whatever it last held.
                refreshLayout.setRefreshing(false);
                showError();
            }
        });
    }

    private void retrieveMoreNews() {
        // Same query as retrieveAllNews at the already raised page size; the difference is that it
        // drives the footer progress bar instead of the refresh spinner.
        Query query = reference.child("News").orderByChild("Category").equalTo("Entertainment").limitToLast(mCurrentPage * mNewsPerPage);
        queryListener.listen(query, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                clearAll();
                for(DataSnapshot snapshot : dataSnapshot.getChildren()){
                    String newsTitle = snapshot.child("newsTitle").getValue().toString();
                    String newsDate = snapshot.child("newsDate").getValue().toString();
                    String newsImage = snapshot.child("newsImage").getValue().toString();
                    String id = snapshot.getKey();

                    News news = new News();
                    news.setNewsImage(newsImage);
                    news.setNewsTitle(newsTitle);
                    news.setNewsDate(newsDate);
                    news.setId(id);
                    EntertainmentList.add(news);
                }
                trendingAdapter = new TrendingAdapter(getContext(), EntertainmentList);
                newsRecyclerView.setAdapter(trendingAdapter);
                trendingAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // No error layout is shown here, and mCurrentPage stays raised, so the next
                // full-window check compares against the larger size.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Empties the list in place and notifies the current adapter if there is one, so adapters
     * holding this list see the change; only a null list is replaced by a new one.
     */
    private void clearAll() {
        if(EntertainmentList != null){
            EntertainmentList.clear();
            if(trendingAdapter !=null){
                trendingAdapter.notifyDataSetChanged();
            }
        }
        else{
            EntertainmentList = new ArrayList<>();
        }
    }

    @Override
    public void onRefresh() {
        // Connectivity is checked again on every pull, not just at view creation.
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr.getActiveNetworkInfo()!= null) {
            // Both branches reload in full; a visible error layout is hidden first.
            if (errorLayout.getVisibility()==View.VISIBLE){
                errorLayout.setVisibility(View.GONE);
                retrieveAllNews();
            }
            else {
                retrieveAllNews();
            }

        } else {
            showError();
            // With no network, no query will run, so the spinner started by the swipe gesture is
            // stopped here.
            refreshLayout.setRefreshing(false);
        }

    }

    private void onLoadingSwipeRefresh(){
        // Posting defers retrieveAllNews to the view's message queue, so it runs after
        // onCreateView has returned and the refresh layout is attached, which lets
        // setRefreshing(true) show the spinner.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                retrieveAllNews();
            }
        });
    }

    private void showError() {
        // Only changes GONE to VISIBLE; an already visible layout is left as it is.
        if (errorLayout.getVisibility()==View.GONE){
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment object and its fields outlive the view, so a later onCreateView reuses
        // mCurrentPage and the same queryListener.
        queryListener.remove();
    }
}
