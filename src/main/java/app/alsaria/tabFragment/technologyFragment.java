/*
 * Shows the technology news feed: it queries the Firebase database for entries whose Category is
 * "Technology" and lists them in a RecyclerView inside a NestedScrollView, with a banner ad.
 * onCreateView starts the first load only when a network is active; otherwise it shows an error
 * layout. onRefresh always hides that layout and reloads. Scrolling to the bottom of the scroll
 * view grows mCurrentPage and queries the larger window again. Each result empties TList through
 * clearAll, refills it and attaches a new adapter; onDestroyView calls remove on the queryListener
 * that every listen call went through.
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

import app.alsaria.Adapter.TechnologyAdapter;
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

public class technologyFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    private View mView;
    private DatabaseReference reference;
    private TechnologyAdapter technologyAdapter;
    private ArrayList<News> TList;
    private final QueryListener queryListener = new QueryListener();
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView newsRecyclerView;
    private ProgressBar progressBar;
    private RelativeLayout errorLayout;
    private AdView mAdView;
    private NestedScrollView scroll;

    /**
     * Page number starting at 1; the query asks for mCurrentPage * mNewsPerPage entries, e.g. 2 *
     * 15 = 30.
     */
    private int mCurrentPage = 1;
    private boolean isLoading = true;
    private int visibleItemCount, totalItem = 0, pastVisibleItem;
    /**
     * Entries added per page, and the size TList must reach before another page is requested.
     */
    private static final int mNewsPerPage = 15;

    private Context mContext;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_technology, container, false);
        newsRecyclerView = mView.findViewById(R.id.technical_recycler_view);
        refreshLayout = mView.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);
        scroll = mView.findViewById(R.id.scroll);

        refreshLayout.setColorSchemeResources(R.color.orange);

        progressBar = mView.findViewById(R.id.load_more);
        errorLayout = mView.findViewById(R.id.error_layout);

        // Nothing runs on completion, so the ad is loaded right after this call without waiting.
        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView = mView.findViewById(R.id.technology_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // Entries with the same Category value are ordered by key, so the highest keys arrive
        // last; reverse layout shows them first.
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);
        // Scrolling is left to the outer NestedScrollView, whose scroll listener below drives the
        // paging.
        newsRecyclerView.setNestedScrollingEnabled(false);
        newsRecyclerView.setLayoutManager(linearLayoutManager);
        newsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        newsRecyclerView.setHasFixedSize(true);

        errorLayout.setVisibility(View.GONE);
        reference = FirebaseDatabase.getInstance().getReference();
        // Keeps the entire database, from its root, cached and synced on the device.
        reference.keepSynced(true);

        TList = new ArrayList<>();

        // TList was assigned just above, so this only clears an empty list; there is no adapter
        // yet to notify.
        clearAll();
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means no active network, so no query is made and only the error
        // layout is shown.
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
                // At the bottom, scrollY equals the child's height minus the viewport's height,
                // e.g. 2500 - 1000 = 1500.
                // A window that is not full yet is still loading, or holds all there is.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight()-v.getMeasuredHeight()) && TList.size() == mCurrentPage * mNewsPerPage){
                    progressBar.setVisibility(View.VISIBLE);
                    // Raised before retrieveMoreNews, which reads mCurrentPage to build its limit.
                    mCurrentPage++;
                    retrieveMoreNews();
                }
            }
        });
        return mView;
    }

    private void retrieveAllNews() {
        // A refresh after paging keeps the raised page, so at page 4 it reloads 60 entries at
        // once.
        final Query getTechNewsList = reference.child("News").orderByChild("Category")
                .equalTo("Technology")
                .limitToLast(mCurrentPage * mNewsPerPage);

        // Loads posted from onCreateView have no swipe gesture behind them, so the spinner is
        // switched on here.
        refreshLayout.setRefreshing(true);
        queryListener.listen(getTechNewsList, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Each result holds the full window, so TList is rebuilt from scratch; a later
                // data change that fires this callback again replaces the list the same way.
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
                    TList.add(news);
                }
                // Each result gets a fresh TechnologyAdapter, always over the same TList object.
                technologyAdapter = new TechnologyAdapter(getContext(), TList);
                newsRecyclerView.setAdapter(technologyAdapter);
                technologyAdapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Stops the spinner and shows the error layout; the entries already shown stay.
                refreshLayout.setRefreshing(false);
                showError();
            }
        });
    }

    private void retrieveMoreNews() {
        // Identical to the query in retrieveAllNews; only the raised page makes it return more
        // entries.
        final Query getTechNewsList = reference.child("News").orderByChild("Category")
                .equalTo("Technology")
                .limitToLast(mCurrentPage * mNewsPerPage);
        queryListener.listen(getTechNewsList, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The earlier entries come back with the new ones, so the list is cleared to avoid
                // duplicates.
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
                    TList.add(news);
                }
                technologyAdapter = new TechnologyAdapter(getContext(), TList);
                newsRecyclerView.setAdapter(technologyAdapter);
                technologyAdapter.notifyDataSetChanged();
                // Page loads use the bottom progressBar, not the refresh spinner.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A failed page load only hides the bar; no error layout is shown.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void clearAll(){
        // Clears in place so an adapter still bound to TList reflects the empty list; a list is
        // created only when TList is null.
        if (this.TList != null) {
            this.TList.clear();

            if (technologyAdapter != null) {
                this.technologyAdapter.notifyDataSetChanged();
            }
        }
        else {
            this.TList = new ArrayList<>();
        }
    }

    @Override
    public void onRefresh() {
        // No connectivity check here: the error layout is always hidden and the load is retried,
        // and a failure shows it again through onCancelled.
        errorLayout.setVisibility(View.GONE);
        retrieveAllNews();
    }

    private void onLoadingSwipeRefresh() {
        // Posting defers the first load until onCreateView has finished and returned its view.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                retrieveAllNews();
            }
        });
    }

    /**
     * Only sets the layout visible. onRefresh is what hides it again.
     */
    private void showError() {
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
