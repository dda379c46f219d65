/*
 * Shows the news entries whose Category is India, from the Firebase Realtime Database, in a
 * reversed list with a banner ad, swipe refresh and paged loading. onCreateView binds the views
 * and checks for an active network, then either posts a first retrieveAllNews or shows the error
 * layout. Both retrieval methods run one query sized by mCurrentPage times mNewsPerPage, refill
 * IndiaList from the whole snapshot and set a new IndiaAdapter. The scroll listener moves to the
 * next page only when the list is exactly full, and onDestroyView calls remove on queryListener.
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

import app.alsaria.Adapter.IndiaAdapter;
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

public class IndiaFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{


    private View mView;
    private Context mContext;

    private  RecyclerView newsRecyclerView;

    private RelativeLayout errorLayout;
    private SwipeRefreshLayout refreshLayout;
    private IndiaAdapter indiaAdapter;
    /**
     * Mirrors the current query window only; each data callback empties and refills it, so its
     * size is the count the latest query returned.
     */
    private ArrayList<News> IndiaList;
    /**
     * This single QueryListener receives both retrieval methods' queries for as long as the
     * fragment lives; its remove is called from onDestroyView.
     */
    private final QueryListener queryListener = new QueryListener();
    private DatabaseReference reference;

    private AdView mAdView;

    private NestedScrollView scroll;
    private ProgressBar progressBar;
    private int pastVisibleItem, visibleItemCount,totalItem;
    /**
     * The query asks for mCurrentPage * mNewsPerPage entries: 15 on page 1, 30 on page 2.
     */
    private int mCurrentPage = 1;
    private static final int mNewsPerPage = 15;
    private boolean isLoading = true;

    public IndiaFragment() {
        totalItem = 0;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView =inflater.inflate(R.layout.fragment_india,container,false);
        newsRecyclerView =mView.findViewById(R.id.National_recyclerView);

        // The completion listener does nothing, and the banner request below is built and loaded
        // straight away.
        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView = mView.findViewById(R.id.india_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);



        errorLayout=mView.findViewById(R.id.error_layout);
        progressBar =mView.findViewById(R.id.load_more);
        refreshLayout =mView.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);

        scroll = mView .findViewById(R.id.scroll);
        refreshLayout.setColorSchemeResources(R.color.orange);

        LinearLayoutManager linearLayoutManager =new LinearLayoutManager(getContext());
        linearLayoutManager.setStackFromEnd(true);
        // Reverse layout draws the adapter's last item at the top, so the last entries the query
        // delivers are shown first.
        linearLayoutManager.setReverseLayout(true);
        // Scrolling is left to the outer NestedScrollView, whose scroll listener below decides
        // when the next page loads.
        newsRecyclerView.setNestedScrollingEnabled(false);
        newsRecyclerView.setLayoutManager(linearLayoutManager);
        newsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        newsRecyclerView.setHasFixedSize(true);

        errorLayout.setVisibility(View.GONE);
        reference = FirebaseDatabase.getInstance().getReference();
        // keepSynced keeps the root location synchronized in the client's local cache, so the
        // queries here can be served from it.
        reference.keepSynced(true);


        IndiaList =new ArrayList<>();
        clearAll();
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, nothing is queried and the error layout remains until a
        // successful swipe refresh.
        if (conMgr.getActiveNetworkInfo()!= null) {
            onLoadingSwipeRefresh();
        } else {
            showError();
        }


        // Load the next page once the scroll view reaches its bottom
        scroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // True only at the exact bottom. For example, 3000 px of content in a 1800 px view
                // fires at scrollY 1200.
                // A window that is not full yet is still loading, or holds all there is.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) && IndiaList.size() == mCurrentPage * mNewsPerPage)
                {
                    progressBar.setVisibility(View.VISIBLE);
                    // Incrementing first makes retrieveMoreNews request the larger window, e.g. 45
                    // entries once the page reaches 3.
                    mCurrentPage++;
                    retrieveMoreNews();
                }

            }
        });


        return mView;
    }

    private void retrieveAllNews() {
        // Only India entries pass the filter, and limitToLast keeps the last mCurrentPage *
        // mNewsPerPage of them; the page count survives refreshes, so a refresh after paging
        // requests the larger window too.
        Query query = reference.child("News").orderByChild("Category").equalTo("India").limitToLast(mCurrentPage * mNewsPerPage);
        // The spinner is turned on here for both the initial load and swipe refreshes; the
        // callbacks below turn it off.
        refreshLayout.setRefreshing(true);
        queryListener.listen(query, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The snapshot carries the full window, so the list is rebuilt from nothing
                // instead of being appended to.
                clearAll();
                for(DataSnapshot snapshot : dataSnapshot.getChildren()){
                    // Each child's newsTitle, newsDate and newsImage are taken as their string
                    // forms, and the child key becomes the News id.
                    String newsTitle = snapshot.child("newsTitle").getValue().toString();
                    String newsDate = snapshot.child("newsDate").getValue().toString();
                    String newsImage = snapshot.child("newsImage").getValue().toString();
                    String id = snapshot.getKey();

                    News news = new News();
                    news.setNewsImage(newsImage);
                    news.setNewsTitle(newsTitle);
                    news.setNewsDate(newsDate);
                    news.setId(id);
                    IndiaList.add(news);
                }
                // A fresh IndiaAdapter over the same IndiaList is attached on each delivery, so
                // the screen always shows the newest window.
                indiaAdapter = new IndiaAdapter(getContext(), IndiaList);
                newsRecyclerView.setAdapter(indiaAdapter);
                indiaAdapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled query ends the spinner and reveals the error layout, leaving the
                // previous list in place.
                refreshLayout.setRefreshing(false);
                showError();
            }
        });
    }
    private void retrieveMoreNews() {
        // Identical query to retrieveAllNews with the already increased page size; only the footer
        // progress bar is toggled, not the refresh spinner.
        Query query = reference.child("News").orderByChild("Category").equalTo("India").limitToLast(mCurrentPage * mNewsPerPage);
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
                    IndiaList.add(news);
                }
                indiaAdapter = new IndiaAdapter(getContext(), IndiaList);
                newsRecyclerView.setAdapter(indiaAdapter);
                indiaAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failure just hides the footer; mCurrentPage stays increased, so later
                // full-window checks use the bigger size.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Clears in place and notifies the existing adapter when one is set, keeping the list
     * reference adapters share; a null list is replaced by a new empty one.
     */
    private void clearAll() {
        if(IndiaList != null){
            IndiaList.clear();

            if(indiaAdapter !=null){
                indiaAdapter.notifyDataSetChanged();
            }
        }
        else{
            IndiaList = new ArrayList<>();
        }
    }

    @Override
    public void onRefresh() {
        // The network is checked again on each swipe.
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr.getActiveNetworkInfo()!= null) {
            // Whichever branch runs, a full reload follows; a showing error layout is hidden
            // first.
            if (errorLayout.getVisibility()==View.VISIBLE){
                errorLayout.setVisibility(View.GONE);
                retrieveAllNews();
            }
            else {
                retrieveAllNews();
            }

        } else {
            showError();
            // The swipe gesture started the spinner, and no query will end it here, so it is
            // stopped directly.
            refreshLayout.setRefreshing(false);
        }
    }

    private void onLoadingSwipeRefresh(){
        // Posting to the refresh layout queues retrieveAllNews until after onCreateView has
        // returned and the view is attached, so the spinner set inside it can appear.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                retrieveAllNews();
            }
        });
    }

    private void showError() {
        // Changes visibility only from GONE to VISIBLE.
        if (errorLayout.getVisibility()==View.GONE){
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mCurrentPage and the other fields outlive the view, so a recreated view continues from
        // the same page and listener.
        queryListener.remove();
    }
}
