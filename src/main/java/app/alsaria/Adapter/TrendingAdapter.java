/*
 * Hands the shared News list to newsAdapter, which binds each row's title, date and image.
 */
package app.alsaria.Adapter;

import android.content.Context;

import app.alsaria.Model.News;

import java.util.ArrayList;

/**
 * News rows, as newsAdapter shows them.
 */
public class TrendingAdapter extends newsAdapter {

    public TrendingAdapter(Context mContext, ArrayList<News> newsList) {
        super(mContext, newsList);
    }
}
