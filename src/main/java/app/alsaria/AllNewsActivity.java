/*
 * Shows the news of one category, read from the "News" node of Firebase Realtime Database, in a
 * list with pull-to-refresh, endless scrolling and a banner ad. The category arrives as the
 * "Category" intent extra, and each query asks for the last mCurrentPage × 15 matching entries.
 * Both retrieveAllNews and retrieveMoreNews refill the same AllNewsList and build a new adapter
 * each time the data arrives. They hand their listener to queryListener, which onDestroy asks to
 * remove it. Scrolling to the bottom of a full window raises the page and reloads a larger window,
 * rather than appending a separate page.
 */
package app.alsaria;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.alsaria.Adapter.EntertainmentAdapter;
import app.alsaria.Model.News;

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

public class AllNewsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView newsRecyclerView;
    private RelativeLayout errorLayout;
    private Context mContext;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private ImageView open_drawer;

    private SwipeRefreshLayout refreshLayout;


    /**
     * Page size for the query window: page 1 asks for 15 entries, page 2 for 30, page 3 for 45.
     */
    private static final int mNewsPerPage = 15;
    private int mCurrentPage = 1;

    private DatabaseReference reference;
    private EntertainmentAdapter entertainmentAdapter;
    private ArrayList<News> AllNewsList;
    private final QueryListener queryListener = new QueryListener();

    private AdView mAdView;

    private NestedScrollView scroll;
    private boolean isLoading = true;
    private int pastVisibleItem, visibleItemCount, totalItem = 0;

    /**
     * Name of the child field the query filters on; it is set again from the intent before every
     * query.
     */
    private String Category = "Category";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_news);
        newsRecyclerView = findViewById(R.id.all_news_recyclerView);

        //Top App Bar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        scroll = findViewById(R.id.scroll);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        open_drawer = findViewById(R.id.open_drawer);
        open_drawer.setVisibility(View.GONE);

        //BannerAdds
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });


        mAdView = findViewById(R.id.all_news_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        //Error Layout
        errorLayout = findViewById(R.id.error_layout);
        progressBar = findViewById(R.id.load_more);
        //SwipeRefreshLayout
        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.orange);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Reversed and stacked from the end so that the last child the query returns is drawn at
        // the top of the list.
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);
        newsRecyclerView.setLayoutManager(layoutManager);
        newsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        newsRecyclerView.setHasFixedSize(true);
        errorLayout.setVisibility(View.GONE);

        reference = FirebaseDatabase.getInstance().getReference();

        // keepSynced on the root reference asks the client to keep a local copy of the data under
        // it up to date, even while no listener is attached.
        reference.keepSynced(true);
        AllNewsList = new ArrayList<>();
        clearAll();
        ConnectivityManager connec =  (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so the error layout is shown and no first
        // query is made.
        if (connec.getActiveNetworkInfo() != null) {
            onLoadingSwipeRefresh();
        }
        else
            showError();

        //Set ScrollListener
        scroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom is reached when scrollY equals the content height minus the viewport
                // height. A window that is not full yet is still loading, or holds all there is;
                // on a full one, each hit raises the page by one and reloads a larger window.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) && AllNewsList.size() == mCurrentPage * mNewsPerPage){
                    progressBar.setVisibility(View.VISIBLE);
                    mCurrentPage++;
                    retrieveMoreNews();

                }
            }
        });
    }

    //Show All News in RecyclerView
    private void retrieveAllNews() {
        // Trending news is matched on the field "Category2"; every other category name is matched
        // on "Category". For extra "Trending" the query is News ordered by Category2 equal to
        // "Trending".
        String newsCategory = getIntent().getStringExtra("Category");
        if (newsCategory.equals("Trending")){
            Category = "Category2";
        }else{
            Category = "Category";
        }
        // limitToLast keeps the last entries in the query's order, so with mCurrentPage 2 the
        // window is the last 30 matching news items.
        Query query = reference.child("News").orderByChild(Category).equalTo(newsCategory)
                .limitToLast(mCurrentPage*mNewsPerPage);
        refreshLayout.setRefreshing(true);

        // A value listener stays attached, so onDataChange runs again on every later change to the
        // matching data. Each refresh or scroll puts the listener of its window in its place.
        queryListener.listen(query, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // The list is emptied first because each snapshot carries the whole window, not
                // just new items; adding without clearing would repeat every entry.
                clearAll();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    final String getTitle=snapshot.child("newsTitle").getValue().toString();
                    final String getDate=snapshot.child("newsDate").getValue().toString();
                    final String getImage=snapshot.child("newsImage").getValue().toString();

                    String news_key = snapshot.getKey();
                    News news = new News();
                    news.setNewsImage(getImage);
                    news.setNewsTitle(getTitle);
                    news.setNewsDate(getDate);
                    news.setId(news_key);
                    AllNewsList.add(news);
                }
                // A fresh adapter is made over the same list on every delivery, which also happens
                // each time the matching data changes later.
                entertainmentAdapter = new EntertainmentAdapter(AllNewsList);
                newsRecyclerView.setAdapter(entertainmentAdapter);
                entertainmentAdapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                refreshLayout.setRefreshing(false);
                showError();
            }
        });
    }

    /**
     * Same query as retrieveAllNews for the now larger page, but it reports progress with the
     * bottom progress bar instead of the refresh spinner.
     */
    private void retrieveMoreNews() {
        String newsCategory = getIntent().getStringExtra("Category");
        if (newsCategory.equals("Trending")){
            Category = "Category2";
        }else{
            Category = "Category";
        }
        Query query = reference.child("News").orderByChild(Category).equalTo(newsCategory)
                .limitToLast(mCurrentPage*mNewsPerPage);

        queryListener.listen(query, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The whole enlarged window replaces the list, so after this delivery the list
                // holds up to mCurrentPage × 15 items and the scroll check can fire again.
                clearAll();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    final String getTitle=snapshot.child("newsTitle").getValue().toString();
                    final String getDate=snapshot.child("newsDate").getValue().toString();
                    final String getImage=snapshot.child("newsImage").getValue().toString();

                    String news_key = snapshot.getKey();
                    News news = new News();
                    news.setNewsImage(getImage);
                    news.setNewsTitle(getTitle);
                    news.setNewsDate(getDate);
                    news.setId(news_key);
                    AllNewsList.add(news);
                }
                entertainmentAdapter = new EntertainmentAdapter(AllNewsList);
                newsRecyclerView.setAdapter(entertainmentAdapter);
                entertainmentAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled load only hides the progress bar; the error layout is not shown
                // here.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Empties the list and tells any current adapter, so the view does not keep drawing items that
     * are gone; it creates the list if none exists yet.
     */
    private void clearAll(){
        if (AllNewsList != null) {
            AllNewsList.clear();
            if (entertainmentAdapter != null) {
                entertainmentAdapter.notifyDataSetChanged();
            }
        } else {
            AllNewsList = new ArrayList<>();
        }
    }

    //SwipeRefreshLayout
    @Override
    public void onRefresh() {
        ConnectivityManager connec =  (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connec.getActiveNetworkInfo() != null) {
            // Both branches reload; the first only hides the error layout before doing so.
            // mCurrentPage is not reset, so a refresh reloads the whole current window.
            if (errorLayout.getVisibility() == View.VISIBLE){
                errorLayout.setVisibility(View.GONE);
                retrieveAllNews();
            }else{
                retrieveAllNews();
            }
        }
        else {
            showError();
            refreshLayout.setRefreshing(false);
        }
    }

    private void onLoadingSwipeRefresh() {

        // Posting runs the first load on the UI thread after the pending layout work, so the
        // spinner that retrieveAllNews turns on is shown on a laid-out view.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                retrieveAllNews();
            }
        });
    }

    //Offline
    private void showError() {
        // Only a GONE layout is switched to VISIBLE; an already visible one is left as it is.
        if (errorLayout.getVisibility() == View.GONE)
            errorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called when the activity is destroyed so that data delivered after that point does not
        // reach the listener of this screen.
        queryListener.remove();
    }
}
