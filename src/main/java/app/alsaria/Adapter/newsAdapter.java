package app.alsaria.Adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.alsaria.Model.News;
import app.alsaria.R;

import com.github.marlonlom.utilities.timeago.TimeAgo;

import java.util.ArrayList;

/**
 * Rows of a news list: title, date and image. Every tab's news adapter passes to this one. The
 * list is shared with the screen, which refills it and calls notifyDataSetChanged.
 */
public class newsAdapter extends RecyclerView.Adapter<newsAdapter.ViewHolder> {

    private final ArrayList<News> newsList;

    public newsAdapter(Context mContext, ArrayList<News> newsList) {
        this(newsList);
    }

    public newsAdapter(ArrayList<News> newsList) {
        this.newsList = newsList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.news_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        News news = newsList.get(position);
        holder.title.setText(news.getNewsTitle());
        // Published news store epoch milliseconds, shown relative to now; other text shows as it is.
        String date = news.getNewsDate();
        holder.date.setText(date.matches("[0-9]+") ? TimeAgo.using(Long.parseLong(date)) : date);
        holder.image.setImageURI(Uri.parse(news.getNewsImage()));
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title, date;
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.news_title);
            date = itemView.findViewById(R.id.news_date);
            image = itemView.findViewById(R.id.news_image);
        }
    }
}
