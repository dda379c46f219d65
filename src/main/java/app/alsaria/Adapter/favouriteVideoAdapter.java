/*
 * Hands the shared Video list on to videoAdapter, whose rows show each video's title and
 * thumbnail.
 */
package app.alsaria.Adapter;

import android.content.Context;

import app.alsaria.Model.Video;

import java.util.ArrayList;

/**
 * Video rows, as videoAdapter shows them.
 */
public class favouriteVideoAdapter extends videoAdapter {

    public favouriteVideoAdapter(Context mContext, ArrayList<Video> videoList) {
        super(videoList);
    }
}
