/*
 * Loads the saved history entries from HistoryDb on a background thread and reads them again each
 * time the loader starts.
 */
package ro.dorrovia.broker24.view.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

import ro.dorrovia.broker24.database.HistoryDb;
import ro.dorrovia.broker24.dependencies.Main;
import ro.dorrovia.broker24.model.History;

public class HistoryLoader extends AsyncTaskLoader<List<History>> {

    public HistoryLoader(final Context context) {
        super(context);
    }

    @Override
    public List<History> loadInBackground() {
        return Main.get(HistoryDb.class).getHistory();
    }

    @Override
    public void deliverResult(final List<History> data) {
        // Results that arrive while the loader is stopped are discarded.
        if (this.isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        // Because nothing is cached, every start forces a new query.
        this.forceLoad();
    }
}
