package app.alsaria.Adapter;

import app.alsaria.Model.News;

import java.util.ArrayList;

/**
 * News rows, as newsAdapter shows them.
 */
public class EntertainmentAdapter extends newsAdapter {

    public EntertainmentAdapter(ArrayList<News> newsList) {
        super(newsList);
    }
}
