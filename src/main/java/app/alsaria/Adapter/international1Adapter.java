package app.alsaria.Adapter;

import app.alsaria.Model.News;

import java.util.ArrayList;

/**
 * News rows, as newsAdapter shows them.
 */
public class international1Adapter extends newsAdapter {

    public international1Adapter(ArrayList<News> newsList) {
        super(newsList);
    }
}
