/*
 * Sends error reports to Mint. Each method first checks the private silent flag, which starts
 * false and is never reassigned in this class.
 */
package ro.dorrovia.broker24.utils;

import com.splunk.mint.Mint;

public class LOG {
    private static final String LOG_TAG = "24Broker";
    private static boolean silent = false;

    public static void error(Exception ex, String msg) {
        if (silent) {
            return;
        }

        // The message is only used when no exception is given; it is then wrapped in a new
        // Exception so Mint still gets something to log.
        if (ex != null) {
            Mint.logException(ex);
        } else {
            Mint.logException(new Exception(msg));
        }
    }

    public static void error(String msg, Object... objects) {
        error(null, String.format(msg, objects));
    }

    public static void error(Exception e) {
        String message = e.getMessage();
        // A null message is replaced with an empty string.
        error(e, (message == null ? "" : message));
    }

    public static void info(Exception ex, String msg, Object... objects) {
        if (silent) {
            return;
        }
    }

    public static void info(String msg, Object... objects) {
        info(null, msg, objects);
    }
}
