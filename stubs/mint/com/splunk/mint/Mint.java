/*
 * Stand-in for the Mint crash reporting service, which no registry here serves. It keeps the two
 * calls the app makes and writes each report to the Android log under the tag "Mint" instead of
 * sending it.
 */
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public class Mint {
    private static final String TAG = "Mint";

    /**
     * Unlike the real Mint call, this one ignores apiKey.
     */
    public static void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started for " + context.getPackageName());
    }

    public static void logException(Exception exception) {
        Log.e(TAG, String.valueOf(exception.getMessage()), exception);
    }
}
