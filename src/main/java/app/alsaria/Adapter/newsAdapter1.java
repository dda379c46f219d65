/*
 * Binds News1 items into the same news_item layout and holder that newsAdapter uses, so a
 * publisher's posts look like other news rows. The list is kept by reference and read at bind
 * time, so a caller that changes it must notify this adapter.
 */
package app.alsaria.Adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.alsaria.Model.News1;
import app.alsaria.R;

import java.util.ArrayList;

/**
 * Rows of a publisher's own news, in the news row layout: title, author and image.
 */
public class newsAdapter1 extends RecyclerView.Adapter<newsAdapter.ViewHolder> {

    private final ArrayList<News1> newsList;

    public newsAdapter1(Context mContext, ArrayList<News1> newsList) {
        this.newsList = newsList;
    }

    @NonNull
    @Override
    public newsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses newsAdapter.ViewHolder, so news_item must keep the news_title, news_date and
        // news_image ids.
        return new newsAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.news_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull newsAdapter.ViewHolder holder, int position) {
        News1 news = newsList.get(position);
        holder.title.setText(news.getTitle());
        // The date slot holds the author here, so no relative time is shown.
        holder.date.setText(news.getAuthor());
        holder.image.setImageURI(Uri.parse(news.getImage()));
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }
}
