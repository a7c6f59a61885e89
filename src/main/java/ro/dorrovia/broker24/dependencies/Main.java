/*
 * Application subclass that builds the app-wide Dependencies registry in onCreate and exposes it
 * through a static get() locked on the class.
 */
package ro.dorrovia.broker24.dependencies;

import android.app.Application;

import com.splunk.mint.Mint;

public class Main extends Application {
    private static Dependencies dependencies;

    public static <T> T get(Class<T> clazz) {
        synchronized (Main.class) {
            // The static registry stays null until onCreate has run, so a call before that point
            // has no registry to read.
            return dependencies.get(clazz);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //App analytics and crash reporting component
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");

        dependencies = new Dependencies(getApplicationContext());
        dependencies.initialize();
    }
}
