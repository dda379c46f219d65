package app.alsaria.Adapter;

import app.alsaria.Model.News;

import java.util.ArrayList;

/**
 * News rows, as newsAdapter shows them.
 */
public class LocalAdapter extends newsAdapter {

    public LocalAdapter(ArrayList<News> newsList) {
        super(newsList);
    }
}
