/*
 * Loads the list of broker instance names from BrokerDb in the background and rereads it on every
 * loader start.
 */
package ro.dorrovia.broker24.view.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

import ro.dorrovia.broker24.database.BrokerDb;
import ro.dorrovia.broker24.dependencies.Main;

public class InstanceNameLoader extends AsyncTaskLoader<List<String>> {

    public InstanceNameLoader(final Context context) {
        super(context);
    }

    @Override
    public List<String> loadInBackground() {
        return Main.get(BrokerDb.class).getInstanceNames();
    }

    @Override
    public void deliverResult(final List<String> data) {
        // Only a started loader passes its data on; late results are dropped.
        if (this.isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        // With no cached list, each start runs the query again.
        this.forceLoad();
    }
}
