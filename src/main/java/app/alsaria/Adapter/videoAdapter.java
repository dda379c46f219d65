/*
 * Binds each Video of the given list into a video_item row, showing only its title and thumbnail.
 * Rows are read from the list at bind time, so changes to it appear only after its owner notifies
 * the adapter.
 */
package app.alsaria.Adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.alsaria.Model.Video;
import app.alsaria.R;

import java.util.ArrayList;

/**
 * Rows of a video list: title and thumbnail. The list is shared with the screen, which refills it.
 */
public class videoAdapter extends RecyclerView.Adapter<videoAdapter.ViewHolder> {

    private final ArrayList<Video> videoList;

    public videoAdapter(ArrayList<Video> videoList) {
        this.videoList = videoList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Video video = videoList.get(position);
        holder.title.setText(video.getvTitle());
        // The thumbnail string is parsed as a URI and given to the ImageView; for uploaded videos
        // it is the YouTube image path built in VideoUploadActivity.
        holder.thumbnail.setImageURI(Uri.parse(video.getThumbnail()));
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    /**
     * Caches the title and thumbnail views found once per inflated row, so binding needs no
     * lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView thumbnail;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.video_title);
            thumbnail = itemView.findViewById(R.id.video_thumbnail);
        }
    }
}
