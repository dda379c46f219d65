/*
 * Shows the signed-in user's own news posts in a list that grows ten at a time as the user scrolls
 * to the bottom. onCreateView builds the list and runs the first query. Each query asks the "News"
 * node for records whose newsPublisherId equals the current user's uid, limited to the last
 * mCurrentPage * mNewsPerPage. Every result empties newsList, refills it and installs a fresh
 * adapter over it, so the page counter is the only state carried from one load to the next. Both
 * queries register through the shared queryListener, whose remove() is called in onDestroyView.
 */
package app.alsaria;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alsaria.Adapter.newsAdapter1;
import app.alsaria.Model.News1;

import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class NewsFragment extends Fragment {

    /**
     * Database root, set in onCreateView; both queries are built from its "News" child.
     */
    private DatabaseReference reference;
    private RecyclerView newsRecyclerView;
    /**
     * Rebuilt on every query result, always wrapping the same newsList instance.
     */
    private newsAdapter1 newsAdapter1;
    private ArrayList<News1> newsList;
    private final QueryListener queryListener = new QueryListener();
    private ProgressBar progressBar;
    private NestedScrollView scroll;
    /**
     * Starts at 1 and only grows. Multiplied by mNewsPerPage it gives the query limit: page 3 asks
     * for the last 30 matching records.
     */
    private int mCurrentPage = 1;
    private boolean isLoading = true;
    private int pastVisibleItem, visibleItemCount, totalItem = 0;
    private View mView;
    private Context mContext;

    /**
     * Page size. The scroll check compares newsList.size() with mCurrentPage times this value, so
     * changing it moves both the query limit and the trigger.
     */
    private static final int mNewsPerPage = 10;
    AdView mAdView;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_news, container, false);
        newsRecyclerView = mView.findViewById(R.id.newsRecyclerView);

        // With reverse layout and stack-from-end together, the last element of newsList is drawn
        // at the top and the list reads back toward the first.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);

        scroll = mView.findViewById(R.id.scroll);
        progressBar = mView.findViewById(R.id.load_more);


        // The RecyclerView sits inside the NestedScrollView and does not scroll on its own, so
        // paging watches the outer view's scroll position.
        newsRecyclerView.setNestedScrollingEnabled(false);
        newsRecyclerView.setLayoutManager(linearLayoutManager);
        newsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        newsRecyclerView.setHasFixedSize(true);


        reference = FirebaseDatabase.getInstance().getReference();
        // Keeps the local cache of the whole database tree in sync, not only the news query.
        reference.keepSynced(true);
        newsList = new ArrayList<>();
        clearAll();

        retrieveAllNews();


        scroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // This fires only when scrollY exactly equals content height minus viewport
                // height, which is the very bottom. A window that is not full yet is still loading,
                // or holds all there is; on a full one, each hit raises the page and queries again.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) && newsList.size() == mCurrentPage * mNewsPerPage) {
                    // The page is raised before the query so its limit covers one more page. With
                    // 10 items shown, the page becomes 2 and the query asks for 20.
                    progressBar.setVisibility(View.VISIBLE);
                    mCurrentPage++;
                    retrieveMoreNews();

                }
            }
        });


        return mView;
    }


    private void retrieveAllNews() {
        // A user must be signed in, because getCurrentUser() is dereferenced directly.
        Query query = reference.child("News").orderByChild("newsPublisherId").equalTo(FirebaseAuth.getInstance().getCurrentUser().getUid()).limitToLast(mCurrentPage * mNewsPerPage);
        query.keepSynced(true);
        queryListener.listen(query, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Each firing holds the whole window, so the list is emptied before it is refilled.
                clearAll();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                    // Every record must carry all eight fields: getValue() returns null for an
                    // absent child, and toString() is then called on it.
                    String newsTitle = snapshot.child("newsTitle").getValue().toString();
                    String newsContent = snapshot.child("newsContent").getValue().toString();
                    String newsImage = snapshot.child("newsImage").getValue().toString();
                    String newsAuthor = snapshot.child("newsAuthor").getValue().toString();
                    String locality = snapshot.child("Locality").getValue().toString();
                    String state = snapshot.child("State").getValue().toString();
                    String category = snapshot.child("Category").getValue().toString();
                    String category2 = snapshot.child("Category2").getValue().toString();
                    // The record's push key becomes the news id, the same key NewsUploadActivity
                    // writes under.
                    String id = snapshot.getKey();


                    News1 news = new News1();
                    news.setImage(newsImage);
                    news.setTitle(newsTitle);
                    news.setNewsId(id);
                    news.setContent(newsContent);
                    news.setAuthor(newsAuthor);
                    news.setLocality(locality);
                    news.setState(state);
                    news.setCategory(category);
                    news.setCategory2(category2);


                    newsList.add(news);
                }
                newsAdapter1 = new newsAdapter1(getContext(), newsList);
                newsRecyclerView.setAdapter(newsAdapter1);
                newsAdapter1.notifyDataSetChanged();



            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


    }

    /**
     * Runs the same query as retrieveAllNews with the raised page count. It also hides the
     * progress bar that the scroll handler showed, whether data arrives or the query is cancelled.
     */
    private void retrieveMoreNews() {
        queryListener.listen(reference.child("News").orderByChild("newsPublisherId").equalTo(FirebaseAuth.getInstance().getCurrentUser().getUid()).limitToLast(mCurrentPage * mNewsPerPage),
                new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        clearAll();
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                            String newsTitle = snapshot.child("newsTitle").getValue().toString();
                            String newsContent = snapshot.child("newsContent").getValue().toString();
                            String newsImage = snapshot.child("newsImage").getValue().toString();
                            String newsAuthor = snapshot.child("newsAuthor").getValue().toString();
                            String locality = snapshot.child("Locality").getValue().toString();
                            String state = snapshot.child("State").getValue().toString();
                            String category = snapshot.child("Category").getValue().toString();
                            String category2 = snapshot.child("Category2").getValue().toString();
                            String id = snapshot.getKey();


                            News1 news = new News1();
                            news.setImage(newsImage);
                            news.setTitle(newsTitle);
                            news.setNewsId(id);
                            news.setContent(newsContent);
                            news.setAuthor(newsAuthor);
                            news.setLocality(locality);
                            news.setState(state);
                            news.setCategory(category);
                            news.setCategory2(category2);

                            newsList.add(news);
                        }
                        newsAdapter1 = new newsAdapter1(getContext(), newsList);
                        newsRecyclerView.setAdapter(newsAdapter1);
                        newsAdapter1.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);


                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        progressBar.setVisibility(View.GONE);
                    }
                });


    }


    /**
     * Empties the list in place so that an existing adapter, which holds this same list, redraws
     * as empty. It creates the list only when none exists.
     */
    private void clearAll() {
        if (newsList != null) {
            newsList.clear();

            if (newsAdapter1 != null) {
                newsAdapter1.notifyDataSetChanged();
            }
        } else {
            newsList = new ArrayList<>();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the query listeners so later database callbacks do not touch this fragment's views
        // after they are gone.
        queryListener.remove();
    }
}
