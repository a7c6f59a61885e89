/*
 * Keeps one implementation object per class so the app can look up shared services by type.
 * initialize() builds the default instances and stores each one through register(), which puts it
 * in a holder kept in a map keyed by the class. get() first makes sure a holder exists, then
 * returns what it holds, so asking for a class that was never registered yields null rather than
 * throwing. Components that need another service fetch it with get() during initialize(), so the
 * database helper must be registered before the two database wrappers.
 */
package ro.dorrovia.broker24.dependencies;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import ro.dorrovia.broker24.communication.Api;
import ro.dorrovia.broker24.communication.BrokerApi;
import ro.dorrovia.broker24.components.Bus;
import ro.dorrovia.broker24.components.Settings;
import ro.dorrovia.broker24.components.implementation.RealBus;
import ro.dorrovia.broker24.components.implementation.SharedPreferencesSettings;
import ro.dorrovia.broker24.database.BrokerDb;
import ro.dorrovia.broker24.database.DbHelper;
import ro.dorrovia.broker24.database.HistoryDb;
import ro.dorrovia.broker24.database.implementation.DatabaseHelper;
import ro.dorrovia.broker24.database.implementation.RealBrokerDb;
import ro.dorrovia.broker24.database.implementation.RealHistoryDb;

public class Dependencies {

    /**
     * Each holder is created once per class and then reused by later register() and get() calls.
     */
    private final Map<Class, InjectedComponent> components;
    private final Context applicationContext;

    public Dependencies(Context applicationContext) {
        this.components = new HashMap<>();
        this.applicationContext = applicationContext;
    }

    public <T> T get(Class<T> clazz) {
        createComponentIfNecessary(clazz);
        InjectedComponent component = components.get(clazz);
        // Unchecked cast; register() only stores a T in the holder for Class<T>.
        return (T) component.getImplementation();
    }

    public void initialize() {
        //by default, components are singletons
        register(Settings.class, new SharedPreferencesSettings(applicationContext));
        register(Api.class, new BrokerApi());
        register(DbHelper.class, new DatabaseHelper(applicationContext));
        register(Bus.class, new RealBus());
        // Both database wrappers receive the same DatabaseHelper instance that was registered just
        // above.
        register(BrokerDb.class, new RealBrokerDb(get(DbHelper.class)));
        register(HistoryDb.class, new RealHistoryDb(get(DbHelper.class)));
    }

    private <T> void register(Class<T> clazz, T implementation) {
        InjectedComponent injectedComponent;

        // Registering a class again swaps the implementation inside the existing holder instead of
        // adding a new holder.
        if (components.containsKey(clazz)) {
            injectedComponent = components.get(clazz);
        } else {
            injectedComponent = new PlainInjectedComponent<T>(clazz);
            components.put(clazz, injectedComponent);
        }

        injectedComponent.setImplementation(implementation);
    }

    private <T> void createComponentIfNecessary(Class<T> clazz) {
        if (components.containsKey(clazz)) {
            return;
        }

        InjectedComponent<T> component = new PlainInjectedComponent<>(clazz);
        components.put(clazz, component);
    }
}
