/*
 * Shows the signed-in user's favourite news items and favourite videos in two vertical lists read
 * from the Firebase Realtime Database, with pull-to-refresh and a banner ad. A user who is not
 * signed in is sent to the sign-up screen instead. Both lists start empty with the empty-state
 * panel shown. A posted runnable then starts both queries, and each query's onDataChange rebuilds
 * its list and adapter from the whole snapshot, then checks both lists to switch between the empty
 * panel and the video heading. The two registrations go through QueryListener fields and are
 * removed through them in onDestroyView.
 */
package app.alsaria.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.alsaria.Adapter.favouriteAdapter;
import app.alsaria.Adapter.favouriteVideoAdapter;
import app.alsaria.Model.News;
import app.alsaria.Model.Video;
import app.alsaria.QueryListener;
import app.alsaria.R;
import app.alsaria.SignUpActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class notificationFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Backing list for favouriteAdapter. It is cleared and refilled in place on each snapshot.
     * clearAll only makes a new list when this is null.
     */
    private ArrayList<News> favouriteList;
    private DatabaseReference reference;
    private RecyclerView newsRecyclerView;
    private Toolbar toolbar;
    private favouriteAdapter favouriteAdapter;
    private View mview;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout not_favourite_relative;

    private ArrayList<Video> favouriteVideoList;
    /**
     * Holds the news query registration so that onDestroyView can remove it. videoListener does
     * the same for the video query.
     */
    private final QueryListener newsListener = new QueryListener();
    private final QueryListener videoListener = new QueryListener();
    private RecyclerView videoRecyclerView;
    private favouriteVideoAdapter favouriteVideoAdapter;
    private TextView favourite_video_text;
    private Context mContext;

    private AdView mAdView;

    public notificationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // With no signed-in user, only the sign-up screen is started. None of the views below are
        // looked up or set up in that case.
        if (mAuth.getCurrentUser() == null) {
            startActivity(new Intent(getContext(), SignUpActivity.class));
        } else {
            mview = inflater.inflate(R.layout.fragment_notification, container, false);

            newsRecyclerView = mview.findViewById(R.id.notification_recyclerView);
            videoRecyclerView = mview.findViewById(R.id.video_recycler_view);
            favourite_video_text = mview.findViewById(R.id.favourite_video_text);
            // The heading starts visible and the empty panel starts gone. showNotFavourite swaps
            // only from exactly this pair, so both settings must be made before it is first
            // called.
            favourite_video_text.setVisibility(View.VISIBLE);
            not_favourite_relative = mview.findViewById(R.id.not_favourite_relative);

            // The completion callback is empty, and the ad request below is built without waiting
            // for it.
            MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            mAdView = mview.findViewById(R.id.favourite_adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            refreshLayout = mview.findViewById(R.id.refresh);
            // A pull gesture calls onRefresh, which starts both queries again.
            refreshLayout.setOnRefreshListener(this);
            not_favourite_relative.setVisibility(View.GONE);

            refreshLayout.setColorSchemeResources(R.color.orange);

            toolbar = mview.findViewById(R.id.toolbar_favourite);
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Favourites");

            LinearLayoutManager newsLayoutManager = new LinearLayoutManager(getContext());
            newsRecyclerView.setLayoutManager(newsLayoutManager);
            // Fixed size tells the RecyclerView that its own size does not depend on how many
            // items the adapter holds.
            newsRecyclerView.setHasFixedSize(true);

            LinearLayoutManager videoLayoutManager = new LinearLayoutManager(getContext());
            videoRecyclerView.setLayoutManager(videoLayoutManager);
            videoRecyclerView.setHasFixedSize(true);

            reference = FirebaseDatabase.getInstance().getReference();
            // keepSynced on the root reference asks the client to keep everything under it
            // synchronized locally, not only the favourite paths.
            reference.keepSynced(true);

            favouriteList = new ArrayList<>();
            favouriteVideoList = new ArrayList<>();

            // Both lists were just created, so this is always true. The empty panel shows until a
            // snapshot with items arrives.
            if (favouriteList.isEmpty() && favouriteVideoList.isEmpty()) {
                showNotFavourite();
            }

            clearAll();
            // Posting delays both queries until after this method returns and the refresh layout
            // is attached. setRefreshing(true) in retrieveAllNews then acts on a view that is on
            // screen.
            onLoadingSwipeRefresh();
        }
        return mview;
    }

    private void retrieveAllNews() {
        // Reads Favourite/<uid>, where each child is one saved news item. It requires a signed-in
        // user, which onCreateView checked before any query is started.
        Query query = reference.child("Favourite").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        query.keepSynced(true);
        // Only the news query turns the spinner on, and it turns it off in both callbacks. The
        // video query only turns it off when cancelled, so the spinner follows the news query.
        refreshLayout.setRefreshing(true);
        // onDataChange receives the full current contents, both on the first load and after every
        // change. That is why the list is cleared and rebuilt each time instead of patched.
        newsListener.listen(query, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                clearAll();

                for (DataSnapshot dss : dataSnapshot.getChildren()) {

                    // Each child's title, image and date values are read as strings, and the
                    // child's key becomes the item id.
                    String title = dss.child("title").getValue().toString();
                    String imageUrl = dss.child("image").getValue().toString();
                    String date = dss.child("date").getValue().toString();
                    String id = dss.getKey();

                    News news = new News();

                    news.setNewsImage(imageUrl);
                    news.setNewsTitle(title);
                    news.setId(id);
                    news.setNewsDate(date);
                    favouriteList.add(news);
                }

                // A new adapter is made for every snapshot, wrapping the same list object. That is
                // why clearAll's notify always reaches the adapter that is currently set.
                favouriteAdapter = new favouriteAdapter(getContext(), favouriteList);
                newsRecyclerView.setAdapter(favouriteAdapter);
                favouriteAdapter.notifyDataSetChanged();

                // Either callback may leave the empty state, or go back to it, because both
                // callbacks check both lists.
                if (!favouriteList.isEmpty() || !favouriteVideoList.isEmpty()) {
                    // Example: a snapshot with 2 items arrives while the panel is visible and the
                    // heading is gone, so the panel is hidden and the heading is shown. If the
                    // heading is already visible, nothing changes.
                    if (not_favourite_relative.getVisibility() == View.VISIBLE && favourite_video_text.getVisibility() == View.GONE) {
                        not_favourite_relative.setVisibility(View.GONE);
                        favourite_video_text.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Reached only when both the news list and the video list are empty.
                    showNotFavourite();
                }

                refreshLayout.setRefreshing(false);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On cancel, only the spinner stops. The list keeps whatever it last showed.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void retrieveAllFavouriteVideos() {
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        // Reads FavouriteVideos/<uid>. Each child carries title, thumbnail and videoId, and its
        // key is stored as a separate id.
        Query query = firebaseDatabase.getReference().child("FavouriteVideos").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        query.keepSynced(true);
        videoListener.listen(query, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Clears only the video list, so a video update never removes news items that are
                // already shown.
                clearVideoList();

                for (DataSnapshot dss : snapshot.getChildren()) {

                    String title = dss.child("title").getValue().toString();
                    String thumbnail = dss.child("thumbnail").getValue().toString();
                    String videoId = dss.child("videoId").getValue().toString();
                    String id = dss.getKey();

                    Video video = new Video();
                    video.setvTitle(title);
                    video.setThumbnail(thumbnail);
                    video.setvId(videoId);
                    video.setId(id);

                    favouriteVideoList.add(video);
                }

                favouriteVideoAdapter = new favouriteVideoAdapter(getContext(), favouriteVideoList);
                videoRecyclerView.setAdapter(favouriteVideoAdapter);
                favouriteVideoAdapter.notifyDataSetChanged();

                // Uses the same rule as the news callback, so the result does not depend on which
                // callback runs first. Example: 1 video arrives, then 0 news arrive. The video
                // makes the content show, and the later empty news snapshot keeps it because the
                // video list is not empty.
                if (!favouriteList.isEmpty() || !favouriteVideoList.isEmpty()) {
                    if (not_favourite_relative.getVisibility() == View.VISIBLE && favourite_video_text.getVisibility() == View.GONE) {
                        not_favourite_relative.setVisibility(View.GONE);
                        favourite_video_text.setVisibility(View.VISIBLE);
                    }
                } else {
                    showNotFavourite();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // The video query never turns the spinner on, but on cancel it still turns off the
                // spinner the news query may have started.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        retrieveAllNews();
        retrieveAllFavouriteVideos();
    }

    /**
     * Clears in place and notifies any adapter, so the RecyclerView never keeps positions beyond
     * the emptied list.
     */
    private void clearAll() {
        if (favouriteList != null) {
            favouriteList.clear();

            if (favouriteAdapter != null) {
                favouriteAdapter.notifyDataSetChanged();
            }
        } else {
            favouriteList = new ArrayList<>();
        }
    }

    private void clearVideoList() {
        if (favouriteVideoList != null) {
            favouriteVideoList.clear();

            if (favouriteVideoAdapter != null) {
                favouriteVideoAdapter.notifyDataSetChanged();
            }
        } else {
            favouriteVideoList = new ArrayList<>();
        }
    }

    private void onLoadingSwipeRefresh() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                retrieveAllNews();
                retrieveAllFavouriteVideos();
            }
        });
    }

    private void showNotFavourite() {
        // Acts only from the content state, with the panel gone and the heading visible. Any other
        // pair is left as it is, so calling this again does nothing.
        if (not_favourite_relative.getVisibility() == View.GONE && favourite_video_text.getVisibility() == View.VISIBLE) {
            not_favourite_relative.setVisibility(View.VISIBLE);
            favourite_video_text.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both registrations are removed along with the views they update. Otherwise a later
        // snapshot could reach the adapters and layouts of a view that has been destroyed.
        newsListener.remove();
        videoListener.remove();
    }
}
