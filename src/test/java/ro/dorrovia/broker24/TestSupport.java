/*
 * waitUntil polls a condition for up to 10 s of real time, idling the main looper before each
 * check. content does one idle before looking up the fragment in content_frame.
 */
package ro.dorrovia.broker24;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper while worker threads (AsyncTask, loaders) finish.
 */
public class TestSupport {

    public static void waitUntil(BooleanSupplier condition) {
        // The deadline uses wall-clock time, since worker threads run in real time.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("condition not met in time");
            }
            try {
                // A short sleep lets worker threads progress between checks.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static Fragment content(AppCompatActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
