package app.alsaria;

import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

/**
 * The one value listener that a screen keeps on the news or videos it shows. Listening to a new
 * query (a refresh, or a page more) removes the listener of the last one, so only the window shown
 * now fills the list.
 */
public class QueryListener {

    private Query query;
    private ValueEventListener listener;

    public void listen(Query query, ValueEventListener listener) {
        remove();
        this.query = query;
        this.listener = query.addValueEventListener(listener);
    }

    /** Stops listening, as a screen does when its views are destroyed. */
    public void remove() {
        if (query != null) {
            query.removeEventListener(listener);
            query = null;
        }
    }
}
