/*
 * Builds the video list screen: a banner ad, a toolbar whose two icons open the host's drawer or a
 * search screen, a swipe-to-refresh list, and an error panel. onCreateView finds every view first,
 * then checks for a network and posts the first load. retrieveAllVideos (swipe spinner) and
 * retrieveMoreVideos (bottom progress bar) run the same query sized by mCurrentPage. Each result
 * empties mVideoList through clearAll, refills it and binds a new adapter. The scroll listener
 * compares the list size with the page window before it advances mCurrentPage. So each load
 * completes before another page can start.
 */
package app.alsaria.Fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.alsaria.Adapter.videoAdapter;
import app.alsaria.MainActivity;
import app.alsaria.Model.Video;
import app.alsaria.QueryListener;
import app.alsaria.R;
import app.alsaria.SearchActivity;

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
 * Lists videos from the "Videos" node of the Realtime Database with the highest keys at the top.
 * Each time the enclosing scroll view reaches its exact bottom, the list grows by mVideosPerPage
 * items. A swipe reloads the current window.
 */
public class videoFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private View mView;
    /**
     * Rebuilt from empty on every snapshot, in the order the snapshot yields its children. Its
     * size is the only signal the scroll listener uses to tell whether another page can be
     * requested.
     */
    private ArrayList<Video> mVideoList;
    /**
     * One holder through which both loaders register their queries; onDestroyView calls its
     * remove().
     */
    private final QueryListener queryListener = new QueryListener();
    /**
     * Replaced by a new instance on every snapshot. clearAll notifies the previous instance before
     * the list is refilled.
     */
    private videoAdapter videoAdapter;
    /**
     * Root reference, set in onCreateView. Both loaders go from here to the Videos child.
     */
    private DatabaseReference databaseReference;
    private RecyclerView videoRecyclerView;

    private RelativeLayout errorLayout;
    private SwipeRefreshLayout refreshLayout;

    //video per page
    private static final int mVideosPerPage = 7;
    /**
     * Page counter starting at 1. The fetch window is mCurrentPage * mVideosPerPage items, so page
     * 3 asks for the last 21 videos. It is never reset, so a refresh keeps the enlarged window.
     */
    private int mCurrentPage = 1;

    /**
     * Shown only while a page is being added. A full reload uses the refreshLayout spinner
     * instead.
     */
    private ProgressBar progressBar;

    private boolean isLoading = true;
    private int pastVisibleItem, visibleItemCount, totalItem = 0;

    private Context mContext;
    private NestedScrollView scroll;
    private ImageView open_drawer, search;
    private Toolbar toolbar;
    private AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_video, container, false);
        videoRecyclerView = mView.findViewById(R.id.video_recycler_view);
        // Starts the Mobile Ads SDK with a callback that does nothing. The banner request below is
        // sent straight away and does not wait for that callback.
        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = mView.findViewById(R.id.video_adView);
        AdRequest request = new AdRequest.Builder().build();
        mAdView.loadAd(request);

        //initialize error layout
        errorLayout = mView.findViewById(R.id.error_layout);

        open_drawer = mView.findViewById(R.id.open_drawer);
        search = mView.findViewById(R.id.search);

        // find progress bar
        progressBar = mView.findViewById(R.id.load_more);
        scroll = mView.findViewById(R.id.scroll);
        toolbar = mView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Casts the host to MainActivity, so this button only works when that activity hosts the
        // fragment.
        open_drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).openDrawer();
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SearchActivity.class);
                // SearchActivity receives the extra Type set to Video.
                intent.putExtra("Type", "Video");
                startActivity(intent);
            }
        });

        refreshLayout = mView.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.orange);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        // mVideoList stays in ascending key order. Only this layout manager reverses it, so the
        // on-screen order runs opposite to the list index.
        manager.setStackFromEnd(true);
        manager.setReverseLayout(true);
        videoRecyclerView.setLayoutManager(manager);
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        videoRecyclerView.addItemDecoration(decoration);
        videoRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Tells the RecyclerView that adapter changes do not change its own size. Its height is
        // still driven by the enclosing NestedScrollView.
        videoRecyclerView.setHasFixedSize(true);
        errorLayout.setVisibility(View.GONE);
        databaseReference = FirebaseDatabase.getInstance().getReference();
        // keepSynced on the root keeps the whole database cached and synced on the device, not
        // only Videos.
        databaseReference.keepSynced(true);
        mVideoList = new ArrayList<>();
        // At this point it only empties the fresh list, since no adapter exists yet.
        clearAll();
        // check for connectivity
        ConnectivityManager manager1 = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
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
                // Fires only when scrollY lands exactly on content height minus viewport height.
                // A window that is not full yet is still loading, or holds all there is; on a full
                // one, each hit adds one page.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) && mVideoList.size() == mCurrentPage * mVideosPerPage) {
                    //progressbar visible
                    progressBar.setVisibility(View.VISIBLE);
                    // The page is bumped before the query, so retrieveMoreVideos reads the wider
                    // limit. For example, going from page 1 to page 2 raises the limit from 7 to
                    // 14. If only 10 videos exist, the list settles at 10, never equals 14, and
                    // loading stops.
                    mCurrentPage++;
                        /*to load more videos on scrolling*/
                    retrieveMoreVideos();
                }
            }
        });

        return mView;
    }

    /**
     * Reloads the whole current window with the swipe spinner on. Firebase orders by key by
     * default, so on page 3 limitToLast(21) returns the 21 highest keys, delivered in ascending
     * key order.
     */
    private void retrieveAllVideos() {
        Query query = databaseReference.child("Videos").limitToLast(mCurrentPage * mVideosPerPage);
        refreshLayout.setRefreshing(true);
        queryListener.listen(query, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Each snapshot carries the whole window, not just the new items, so the list is
                // emptied before refilling. Without this step, entries would repeat.
                clearAll();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    // Every child under Videos must hold title, videoId and thumbnail, because
                    // each value is read with toString().
                    String VTitle = snapshot.child("title").getValue().toString();
                    String Vid = snapshot.child("videoId").getValue().toString();
                    String Vthumbnail = snapshot.child("thumbnail").getValue().toString();
                    String VuniqueKey = snapshot.getKey();
                    mVideoList.add(new Video(VTitle, Vid, Vthumbnail, VuniqueKey));
                }
                // A new adapter is bound on every result, which resets the RecyclerView to this
                // list.
                videoAdapter = new videoAdapter(mVideoList);
                videoRecyclerView.setAdapter(videoAdapter);
                videoAdapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled read stops the spinner and shows the error panel. Only a later swipe
                // hides the panel again.
                refreshLayout.setRefreshing(false);
                showError();
            }
        });
    }

    /**
     * Runs the same query as retrieveAllVideos with the window already widened by the scroll
     * listener. It differs only in its indicator: it clears the bottom progress bar and never
     * shows the error panel.
     */
    private void retrieveMoreVideos() {
        Query query = databaseReference.child("Videos").limitToLast(mCurrentPage * mVideosPerPage);
        queryListener.listen(query, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                clearAll();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    String VTitle = snapshot.child("title").getValue().toString();
                    String Vid = snapshot.child("videoId").getValue().toString();
                    String Vthumbnail = snapshot.child("thumbnail").getValue().toString();
                    String VuniqueKey = snapshot.getKey();
                    mVideoList.add(new Video(VTitle, Vid, Vthumbnail, VuniqueKey));
                }
                videoAdapter = new videoAdapter(mVideoList);
                videoRecyclerView.setAdapter(videoAdapter);
                videoAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Empties the list in place and tells the current adapter, if any. The else branch only runs
     * if the list field has not been set yet.
     */
    private void clearAll() {
        if (mVideoList != null) {
            mVideoList.clear();
            if (videoAdapter != null) {
                videoAdapter.notifyDataSetChanged();
            }
        } else {
            mVideoList = new ArrayList<>();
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
                retrieveAllVideos();
            } else {
                retrieveAllVideos();
            }
        } else {
            //show error
            showError();
            refreshLayout.setRefreshing(false);
        }
    }

    private void onLoadingSwipeRefresh() {
        // Posting defers the first load until the UI thread's queue reaches it. So it runs after
        // onCreateView returns, when the layout, including refreshLayout, is in place.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                retrieveAllVideos();
            }
        });
    }

    /**
     * Only ever shows the panel. Hiding it is done in onRefresh.
     */
    private void showError() {
        if (errorLayout.getVisibility() == View.GONE) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment and its mCurrentPage can outlive this view. A recreated view then starts
        // with the window it had reached.
        queryListener.remove();
    }
}
