/*
 * Loads every broker instance from BrokerDb on a background thread for a LoaderManager and queries
 * again each time the loader starts.
 */
package ro.dorrovia.broker24.view.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

import ro.dorrovia.broker24.database.BrokerDb;
import ro.dorrovia.broker24.dependencies.Main;
import ro.dorrovia.broker24.model.Broker;

public class BrokerLoader extends AsyncTaskLoader<List<Broker>> {

    public BrokerLoader(final Context context) {
        super(context);

    }

    @Override
    public List<Broker> loadInBackground() {
        final BrokerDb brokerDb = Main.get(BrokerDb.class);
        return brokerDb.getInstances();
    }

    @Override
    public void deliverResult(final List<Broker> data) {
        // A result that arrives after the loader has stopped is dropped rather than delivered.
        if (this.isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        // No result is cached, so every start triggers a fresh database read.
        this.forceLoad();
    }
}
