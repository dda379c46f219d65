/*
 * Runs a new search on every edit of the text: the whole News or Videos branch is read once,
 * titles are matched as substrings, and a new adapter over the matches replaces the current one.
 * searchNews is fixed in onCreate from the extra, so one screen only ever searches one kind. Each
 * edit starts its own read, and whichever reply arrives last sets the list shown.
 */
package app.alsaria;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alsaria.Adapter.newsAdapter;
import app.alsaria.Adapter.videoAdapter;
import app.alsaria.Model.News;
import app.alsaria.Model.Video;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Lists the news ("Type" extra "News") or the videos ("Video") whose title contains the typed text.
 */
public class SearchActivity extends AppCompatActivity {

    private EditText searchText;
    private RecyclerView searchRecyclerView;
    private boolean searchNews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Any other value, or no extra at all, selects videos; calling equals on the literal needs
        // no null check.
        searchNews = "News".equals(getIntent().getStringExtra("Type"));
        searchText = findViewById(R.id.search_text);
        searchRecyclerView = findViewById(R.id.search_recycler_view);
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every change, deletions included, so each keystroke reads the branch
                // again.
                search(s.toString());
            }
        });
    }

    private void search(final String text) {
        // Firebase has no "contains" query, so every title is read once and matched here.
        FirebaseDatabase.getInstance().getReference().child(searchNews ? "News" : "Videos")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Both lists are built so that one setAdapter line serves either mode;
                        // only one is ever filled.
                        ArrayList<News> newsList = new ArrayList<>();
                        ArrayList<Video> videoList = new ArrayList<>();
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            // The two branches name the title differently: newsTitle for news,
                            // title for videos.
                            String title = snapshot.child(searchNews ? "newsTitle" : "title").getValue().toString();
                            // contains is case-sensitive, so typing "cricket" does not match a
                            // title "Cricket Final".
                            if (!title.contains(text)) {
                                continue;
                            }
                            if (searchNews) {
                                News news = new News();
                                news.setNewsImage(snapshot.child("newsImage").getValue().toString());
                                news.setNewsTitle(title);
                                news.setNewsDate(snapshot.child("newsDate").getValue().toString());
                                // The database key becomes the item's id.
                                news.setId(snapshot.getKey());
                                newsList.add(news);
                            } else {
                                // Video's constructor takes title, video id, thumbnail, then key,
                                // in that order.
                                videoList.add(new Video(title, snapshot.child("videoId").getValue().toString(),
                                        snapshot.child("thumbnail").getValue().toString(), snapshot.getKey()));
                            }
                        }
                        // A new adapter over fresh lists replaces the last result wholesale rather
                        // than refilling a shared list.
                        searchRecyclerView.setAdapter(searchNews ? new newsAdapter(SearchActivity.this, newsList) : new videoAdapter(videoList));
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
    }
}
