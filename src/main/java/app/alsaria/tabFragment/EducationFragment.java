/*
 * Shows an ad banner and a swipe-to-refresh list of News entries whose Category is Education, plus
 * an error panel for no network or a cancelled read. onCreateView finds the views, checks for a
 * network and posts the first load. retrieveAllNews (swipe spinner) and retrieveMoreNews (bottom
 * progress bar) run the same query sized by mCurrentPage. Each result empties EducationList
 * through clearAll, refills it and binds a new EducationAdapter. The scroll listener advances
 * mCurrentPage only when the list fills the current window, which also blocks a second page while
 * one is loading.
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

import app.alsaria.Adapter.EducationAdapter;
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

public class EducationFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private EducationAdapter educationAdapter;
    private DatabaseReference reference;

    private View mView;
    private RecyclerView newsRecyclerView;

    /**
     * Rebuilt from empty on every snapshot. Its size, compared with mCurrentPage * 15, decides
     * whether the scroll listener may request another page.
     */
    private ArrayList<News> EducationList;
    /**
     * The holder both loaders register through; onDestroyView calls its remove().
     */
    private final QueryListener queryListener = new QueryListener();
    private RelativeLayout errorLayout;
    private SwipeRefreshLayout refreshLayout;

    //news per page
    private static final int mNewsPerPage = 15;
    /**
     * Page counter starting at 1. The fetch window is mCurrentPage * 15, so page 2 asks for 30
     * items. It is never reset, so a swipe reloads the enlarged window.
     */
    private int mCurrentPage = 1;

    private ProgressBar progressBar;

    private boolean isLoading = true;
    private int pastVisibleItem, visibleItemCount, totalItem = 0;

    private Context mContext;
    private NestedScrollView scroll;
    /**
     * Package-private, unlike the other fields.
     */
    AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_education, container, false);
        newsRecyclerView = mView.findViewById(R.id.education_recyclerView);
        //initialize error layout
        errorLayout = mView.findViewById(R.id.error_layout);

        // find progress bar
        progressBar = mView.findViewById(R.id.load_more);
        refreshLayout = mView.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.orange);
        scroll = mView.findViewById(R.id.scroll);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setStackFromEnd(true);
        // EducationList stays in query order. Only the layout manager reverses it on screen.
        manager.setReverseLayout(true);
        // Starts the Mobile Ads SDK with a callback that does nothing. The banner request below
        // does not wait for that callback.
        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = mView.findViewById(R.id.education_adView);
        AdRequest request = new AdRequest.Builder().build();
        mAdView.loadAd(request);
        // With nested scrolling off, the enclosing NestedScrollView handles all scrolling. That is
        // why paging listens to the scroll view and not to the RecyclerView.
        newsRecyclerView.setNestedScrollingEnabled(false);
        newsRecyclerView.setLayoutManager(manager);
        newsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        newsRecyclerView.setHasFixedSize(true);
        errorLayout.setVisibility(View.GONE);
        reference = FirebaseDatabase.getInstance().getReference();
        // keepSynced on the root keeps the whole database cached and synced on the device, not
        // just News.
        reference.keepSynced(true);
        EducationList = new ArrayList<>();
        clearAll();
        // check for connectivity
        ConnectivityManager manager1 = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only tests that some network is active. A null result shows the error panel, and nothing
        // loads until a swipe.
        NetworkInfo activeNetworkInfo = manager1.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            //connected
            onLoadingSwipeRefresh();
        } else {
            showError();
            //show error
        }
        //progress bar at the end of the list
        scroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fires only when scrollY equals content height minus viewport height exactly, and
                // only on a full window: a smaller one is still loading, or holds all there is.
                // Each such hit advances one page and widens the window by 15.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) && EducationList.size() == mCurrentPage * mNewsPerPage) {
                    //progressbar visible
                    progressBar.setVisibility(View.VISIBLE);
                    // The page is bumped before the query so the wider limit is used. For example,
                    // going from 15 to 30 with only 22 Education items leaves the list at 22,
                    // which never equals 30, so paging stops.
                    mCurrentPage++;
                    retrieveMoreNews();
                }
            }
        });
        return mView;
    }

    /**
     * Loads the current window with the swipe spinner on. With orderByChild and equalTo, every
     * match has the same Category, so ties are ordered by key, and limitToLast keeps the highest
     * keys among the matches.
     */
    private void retrieveAllNews() {
        Query all_query = reference.child("News").orderByChild("Category").equalTo("Education").limitToLast(mCurrentPage * mNewsPerPage);
        refreshLayout.setRefreshing(true);
        queryListener.listen(all_query, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Each snapshot is the whole window, so the old entries are dropped before
                // refilling. Without this, entries would be listed twice.
                clearAll();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    // Every matching child must hold newsTitle, newsDate and newsImage, because
                    // each value is read with toString(). The child's key becomes the item id.
                    String mTitle = snapshot.child("newsTitle").getValue().toString();
                    String mDate = snapshot.child("newsDate").getValue().toString();
                    String mImage = snapshot.child("newsImage").getValue().toString();
                    String mUniqueKey = snapshot.getKey();
                    News news = new News();
                    news.setNewsImage(mImage);
                    news.setNewsTitle(mTitle);
                    news.setNewsDate(mDate);
                    news.setId(mUniqueKey);
                    EducationList.add(news);
                }
                // A new adapter, given the current context, is bound on every result.
                educationAdapter = new EducationAdapter(getContext(), EducationList);
                newsRecyclerView.setAdapter(educationAdapter);
                educationAdapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled read stops the spinner and shows the error panel until a later swipe
                // hides it.
                refreshLayout.setRefreshing(false);
                showError();

            }
        });
    }

    /**
     * Empties the list in place and notifies the bound adapter, if any. The else branch only runs
     * if the list has not been created yet.
     */
    private void clearAll() {
        if (EducationList != null) {
            EducationList.clear();
            if (educationAdapter != null) {
                educationAdapter.notifyDataSetChanged();
            }
        } else {
            EducationList = new ArrayList<>();
        }
    }

    /**
     * Swipe handler. Both connected branches reload the same way, and the one with a visible error
     * panel hides it first. When offline, the spinner the swipe started is stopped here, because
     * no query will stop it.
     */
    @Override
    public void onRefresh() {
        // check for connectivity
        ConnectivityManager manager = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            //connected
            if (errorLayout.getVisibility() == View.VISIBLE) {
                errorLayout.setVisibility(View.GONE);
                retrieveAllNews();
            } else {
                retrieveAllNews();
            }
        } else {
            //show error
            showError();
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Same query as retrieveAllNews, run after the scroll listener has widened the window. It
     * clears the bottom progress bar and shows no error panel on cancel.
     */
    private void retrieveMoreNews() {
        Query query = reference.child("News").orderByChild("Category").equalTo("Education").limitToLast(mCurrentPage * mNewsPerPage);
        queryListener.listen(query, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                clearAll();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    String mTitle = snapshot.child("newsTitle").getValue().toString();
                    String mDate = snapshot.child("newsDate").getValue().toString();
                    String mImage = snapshot.child("newsImage").getValue().toString();
                    String mUniqueKey = snapshot.getKey();
                    News news = new News();
                    news.setNewsImage(mImage);
                    news.setNewsTitle(mTitle);
                    news.setNewsDate(mDate);
                    news.setId(mUniqueKey);
                    EducationList.add(news);
                }
                educationAdapter = new EducationAdapter(getContext(), EducationList);
                newsRecyclerView.setAdapter(educationAdapter);
                educationAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void onLoadingSwipeRefresh() {
        // Posting defers the first load until the UI thread's queue reaches it, after onCreateView
        // has returned the layout.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                retrieveAllNews();
            }
        });
    }

    /**
     * Only shows the panel. onRefresh is where it gets hidden.
     */
    private void showError() {
        if (errorLayout.getVisibility() == View.GONE) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment and its mCurrentPage can outlive this view, so a recreated view keeps the
        // window it had reached.
        queryListener.remove();
    }
}
