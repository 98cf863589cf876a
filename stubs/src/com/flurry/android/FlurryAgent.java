// Stand-in for the Flurry analytics SDK's FlurryAgent: logs each call with android.util.Log instead of sending it.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Keeps no state, so the calls need no particular order and nothing requires init to come before
 * logging.
 */
public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
        Log.d(TAG, "init " + context.getClass().getName() + " key " + apiKey);
    }

    public static void onStartSession(Context context) {
        Log.d(TAG, "onStartSession " + context.getClass().getName());
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "onEndSession " + context.getClass().getName());
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.d(TAG, "logEvent " + eventId + " " + parameters);
    }
}
