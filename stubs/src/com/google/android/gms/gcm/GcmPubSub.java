// Stand-in for Google Play services' GcmPubSub: subscribe records the topic in the preferences "gcm_stand_in" (set "gcm_topics").
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Ignores the token and extras, never throws, and stores any topic without the network call that
 * Play services makes.
 */
public class GcmPubSub {

    private final SharedPreferences prefs;

    private GcmPubSub(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context);
    }

    public synchronized void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        Set<String> topics = new HashSet<>(prefs.getStringSet("gcm_topics", new HashSet<String>()));
        topics.add(topic);
        prefs.edit().putStringSet("gcm_topics", topics).commit();
        Log.d("GcmPubSub", "subscribed " + topic);
    }
}
