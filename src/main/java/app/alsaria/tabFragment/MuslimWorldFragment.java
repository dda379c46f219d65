/*
 * Shows a paged, swipe-to-refresh list of news records whose Category is "Muslim World", read from
 * the Firebase Realtime Database, next to a banner ad. onCreateView wires the views, starts the
 * first load when a network is present or shows the error layout otherwise, and installs a scroll
 * listener that asks for one more page at the bottom. Both loaders run the same query with a
 * growing limitToLast window, rebuild the shared list from scratch and install a fresh adapter on
 * it. mCurrentPage ties them together: it sets the window size and is compared with the list
 * length before paging further.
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
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.alsaria.Adapter.MuslimWorldAdapter;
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

public class MuslimWorldFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Page size; the query window is always mCurrentPage times this, e.g. 15 records on page 1 and
     * 30 after one more page.
     */
    private static final int mNewsPerPage=15;
    private RecyclerView newsRecyclerView;
    /**
     * Pages requested so far, starting at 1; only the scroll listener raises it and nothing resets
     * it, so a swipe refresh reloads every page reached.
     */
    private int mCurrentPage=1;
    private boolean isLoading = true;
    private int totalItem = 0;
    private ProgressBar progressBar;
    private View mView;
    private DatabaseReference reference;
    private RelativeLayout errorLayout;
    private SwipeRefreshLayout refreshLayout;
    private MuslimWorldAdapter muslimWorldAdapter;
    /**
     * Holds the records of the current window; each successful load clears and refills it, and
     * every adapter is built on this same list.
     */
    private ArrayList<News> MuslimWorldlist;
    /**
     * One helper kept for the fragment's life; every query goes through its listen method and its
     * remove is called in onDestroyView.
     */
    private final QueryListener queryListener = new QueryListener();
    private int pastVisibleItem;
    private int visibleItemCount;
    private NestedScrollView scroll;
    private AdView mAdView;
    private Context mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        mView=inflater.inflate(R.layout.fragment_muslim_world,container,false);
        newsRecyclerView=mView.findViewById(R.id.MuslimWorld_recyclerView);
        errorLayout=mView.findViewById(R.id.error_layout);
        progressBar=mView.findViewById(R.id.load_more);
        refreshLayout=mView.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);
        scroll=mView.findViewById(R.id.scroll);
        refreshLayout.setColorSchemeResources(R.color.orange);

        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext());
        // With reverse layout, position 0 sits at the bottom, so the last records returned by
        // limitToLast are shown at the top.
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);

        // Scrolling is left to the enclosing NestedScrollView, whose listener below is what drives
        // paging.
        newsRecyclerView.setNestedScrollingEnabled(false);
        newsRecyclerView.setLayoutManager(layoutManager);
        newsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        newsRecyclerView.setHasFixedSize(true);

        //Ad

        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // The initialization callback does nothing, so the banner request below is sent straight
        // away rather than after initialization finishes.
        mAdView=mView.findViewById(R.id.muslim_world_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //end ad

        errorLayout.setVisibility(View.GONE);

        reference= FirebaseDatabase.getInstance().getReference();
        // keepSynced on the root keeps a local copy of the database synchronized, so the category
        // queries can also be answered from that copy.
        reference.keepSynced(true);

        MuslimWorldlist=new ArrayList<>();

        clearAll();

        /*************************

         Check Internet Connection

         **********************/

        ConnectivityManager cm=(ConnectivityManager)getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network; only that null case
        // counts as offline, and it is checked once, at view creation.
        NetworkInfo networkInfo=cm.getActiveNetworkInfo();

        if(networkInfo!=null){

            onLoadingSwipeRefresh();

        }else {
            // With no network no query is made; a later swipe refresh hides this layout and tries
            // again.
            showError();
        }



        scroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // This matches only when scrollY is exactly at the bottom: the content height
                // minus the viewport height.
                // A window that is not full yet is still loading, or holds all there is.
                if(scrollY==(v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) && MuslimWorldlist.size() == mCurrentPage * mNewsPerPage){
                    /* Reached the bottom of the scroll view: load the next page */
                    progressBar.setVisibility(View.VISIBLE);

                    // Raising the page before querying makes the next window one page larger, e.g.
                    // page 2 asks for the last 30 records, including the 15 already shown.
                    mCurrentPage++;

                    retrieveMoreNews();
                }
            }


        });

        return mView;
    }


    //First Page Information
    private void retrieveAllNews(){

        // All matched records share one Category value, so Firebase orders them by key and
        // limitToLast keeps the highest-keyed mCurrentPage*15 of them.
        final Query query=reference.child("News").orderByChild("Category").equalTo("Muslim World").limitToLast(mCurrentPage*mNewsPerPage);

        // The spinner is switched on here rather than left to the swipe gesture, so the posted
        // first load shows it too; both callbacks switch it off.
        refreshLayout.setRefreshing(true);

        queryListener.listen(query, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // Clearing first makes the snapshot the whole content, so records already shown
                // from an earlier window are not added twice.
                clearAll();

                for(DataSnapshot ds : dataSnapshot.getChildren()){
                    // Each record must hold non-null newsTitle, newsDate and newsImage children,
                    // since each value is turned into text with toString; the record's key becomes
                    // the item id.
                    String mTitle=ds.child("newsTitle").getValue().toString();
                    String mDate=ds.child("newsDate").getValue().toString();
                    String mImage=ds.child("newsImage").getValue().toString();
                    String id=ds.getKey();

                    News d=new News();

                    d.setNewsImage(mImage);
                    d.setNewsTitle(mTitle);
                    d.setNewsDate(mDate);
                    d.setId(id);
                    MuslimWorldlist.add(d);
                }

                // A new adapter is built on the same list for every snapshot and replaces the
                // previous one on the RecyclerView.
                muslimWorldAdapter=new MuslimWorldAdapter(getContext(),MuslimWorldlist);
                newsRecyclerView.setAdapter(muslimWorldAdapter);
                muslimWorldAdapter.notifyDataSetChanged();

                refreshLayout.setRefreshing(false);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On a cancelled query the spinner stops and the error layout appears; the list
                // keeps whatever it last held.
                refreshLayout.setRefreshing(false);
                showError();

            }
        });
    }

    //For Next Page Information
    private void retrieveMoreNews()
    {
        // Same query as the first load, made after mCurrentPage has grown, so it returns the whole
        // enlarged window rather than only the new page.
        queryListener.listen(reference.child("News").orderByChild("Category").equalTo("Muslim World").limitToLast(mCurrentPage*mNewsPerPage), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                clearAll();

                for(DataSnapshot ds : dataSnapshot.getChildren()){

                    String mTitle=ds.child("newsTitle").getValue().toString();
                    String mDate=ds.child("newsDate").getValue().toString();
                    String mImage=ds.child("newsImage").getValue().toString();
                    String id=ds.getKey();

                    News d=new News();

                    d.setNewsImage(mImage);
                    d.setNewsTitle(mTitle);
                    d.setNewsDate(mDate);
                    d.setId(id);

                    MuslimWorldlist.add(d);
                }

                muslimWorldAdapter=new MuslimWorldAdapter(getContext(),MuslimWorldlist);
                newsRecyclerView.setAdapter(muslimWorldAdapter);
                muslimWorldAdapter.notifyDataSetChanged();

                // Hides the load-more bar that the scroll listener showed.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A failed page load only hides the bar; the error layout is left untouched.
                progressBar.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Empties the list in place and tells the current adapter, if any, so it shows no rows for
     * removed items; a null list is replaced by a new empty one.
     */
    private void clearAll(){
        if(MuslimWorldlist!=null){
            MuslimWorldlist.clear();

            if(muslimWorldAdapter!=null){
                muslimWorldAdapter.notifyDataSetChanged();
            }

        }
        else {
            MuslimWorldlist=new ArrayList<>();
        }
    }

    @Override
    public void onRefresh() {
        errorLayout.setVisibility(View.GONE);
        // Reruns the first-page query with the current page count, so after two pages the refresh
        // asks for the last 30 records.
        retrieveAllNews();
    }

    private void onLoadingSwipeRefresh(){
        // Posting defers the first load until the refresh layout runs its message queue, so
        // setRefreshing in retrieveAllNews acts on an attached view.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                retrieveAllNews();
            }
        });
    }


    private void showError(){
        // Only a GONE layout is switched to visible, so repeated calls change nothing.
        if(errorLayout.getVisibility()==View.GONE){
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the listen calls made while the view existed; remove runs once the widgets
        // the callbacks update are being torn down.
        queryListener.remove();
    }
}
