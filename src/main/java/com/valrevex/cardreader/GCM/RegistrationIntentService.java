/*
 * Obtains a GCM registration token for a sender ID, uploads it with the device's IMEI and IMSI to
 * the server as a multipart request, and then subscribes the token to each topic in TOPICS. The
 * upload is only queued on the application's Volley request queue, so topic subscription proceeds
 * without waiting for the server's reply. A reply whose status is OK stores true under
 * saveGCMRegistrationId in the default shared preferences. Errors from the token fetch or from
 * subscription end the current intent's work and are only logged.
 */
package com.valrevex.cardreader.GCM;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valrevex.cardreader.CardReaderApplication;
import com.valrevex.cardreader.util.ConfigManager;
import com.valrevex.cardreader.util.MultiPartRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = RegistrationIntentService.class.getName();
    /** The Sender ID is the "Project Number" in the Google Developers Console.*/
    private static final String PROD_SENDER_ID = "YOUR_PROD_SENDER_ID";
    private static final String DEV_SENDER_ID = "YOUR_DEV_SENDER_ID";
    /**
     * Assigned at the start of every onHandleIntent call, before the token request reads it.
     */
    private String SENDER_ID;
    /** Topics that the app follows. **/
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Log.d(TAG, "prod.cardreader.example/");

            if("prod.cardreader.example/".equalsIgnoreCase("prod.cardreader.example/")){
                SENDER_ID = PROD_SENDER_ID;
            }else{
                SENDER_ID = DEV_SENDER_ID;
            }
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks on network I/O, which is allowed here because IntentService runs
            // onHandleIntent on a worker thread.
            String token = instanceID.getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE,
                    null);

            Log.i(TAG, "GCM Registration Token received");

            // Returns as soon as the request is queued; the server result arrives later in the
            // listener callbacks.
            sendRegistrationToServer(token);

            // Subscribe to topic channels
            subscribeTopics(token);
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }


    private void sendRegistrationToServer(final String token) {

        Map<String, ContentBody> params = new HashMap<String, ContentBody>();
        // If building one part throws, the error is printed and the request is still sent with
        // whatever parts were added before it.
        try {
            params.put("imei", new StringBody(ConfigManager.instance().getDeviceId(this), ContentType.APPLICATION_JSON));
            params.put("imsi", new StringBody(ConfigManager.instance().getSimIMSI(this), ContentType.APPLICATION_JSON));
            params.put("notificationToken", new StringBody(token, ContentType.APPLICATION_JSON));
        } catch (Exception e) {
            e.printStackTrace();
        }

        MultiPartRequest multiPartRequest = new MultiPartRequest(
                ConfigManager.ExternalConfig.getServerUrl(true) + "cardreader/api/receive_notification_token",
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG + ", error", error.toString());
                    }
                },
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String string) {
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RegistrationIntentService.this);
                        SharedPreferences.Editor editor = sp.edit();

                        Log.d(TAG + ", response", string);

                        try {
                            JSONObject jsonObject = new JSONObject(string.toString());
                            // getString throws when status is absent, and the JSONObject
                            // constructor throws on a non-JSON body; both land in the catch below
                            // and leave the preference unchanged.
                            String result = jsonObject.getString("status");

                            if (! result.equals("OK")) {
                                Log.d(TAG, "Registration ID, Uploader failed, " + result);
                            } else {

                                Log.d(TAG, "Registration ID successfully uploaded to the server");
                                // Only an OK status writes the flag, so a failed upload leaves any
                                // value stored by an earlier run in place.
                                editor.putBoolean("saveGCMRegistrationId", true).apply();
                            }

                        } catch (Throwable t) {
                            t.printStackTrace();
                            Log.e("My App", "Could not parse malformed JSON: \"" + string.toString() + "\"");
                        }
                    }

                },
                null, params);

        // A 60000 ms timeout with 0 retries makes a single attempt of at most one minute; the
        // backoff multiplier has no effect when there are no retries.
        multiPartRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        CardReaderApplication.getInstance().addToRequestQueue(multiPartRequest);
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        // An IOException on any topic stops the loop and propagates to onHandleIntent, where it is
        // caught and logged.
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
