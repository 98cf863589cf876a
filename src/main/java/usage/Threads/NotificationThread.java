/*
 * Fetches yesterday's usage summary for this device from the server and turns it into a
 * notification. run calls getAllYesterdayUsages, which queues a multipart request with the device
 * id, SIM IMSI and current time on the application's shared Volley queue and returns at once. One
 * of two listeners then handles the reply. A reply whose status is OK records success in default
 * preferences and calls showNotification. An error or any other status records failure along with
 * today's day of month. showNotification logs a delivery event to Flurry, builds text in the
 * chosen language, and posts it.
 */
package usage.Threads;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;

import com.valrevex.cardreader.CardReaderApplication;
import com.valrevex.cardreader.NavigationDrawerActivity;
import com.valrevex.cardreader.R;
import com.valrevex.cardreader.util.ConfigManager;
import com.valrevex.cardreader.util.FlurryLog;
import com.valrevex.cardreader.util.MultiPartRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.flurry.android.FlurryAgent;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class NotificationThread extends Thread{
    String TAG = NotificationThread.class.getName();
    Context context;
    public NotificationThread(Context context){
        this.context = context;
    }
    @Override
    public void run() {
        super.run();
        getAllYesterdayUsages();
    }
    /**
     * Only builds and queues the request. The result arrives later on the Volley listeners below,
     * not on this thread.
     */
    public void getAllYesterdayUsages(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Declared final so both anonymous listeners can write the success flag and date.
        final SharedPreferences.Editor editor = prefs.edit();
        String tag_json_obj = "";

        Log.i(TAG, "GET_ALL_YESTERDAY_USAGES: STARTED");
        Map<String, ContentBody> params = new HashMap<>();
        // If encoding fails, the exception is only printed. The request is still sent with
        // whatever parameters were added before the failure.
        try {
            params.put("imei", new StringBody(ConfigManager.instance().getDeviceId(context), ContentType.APPLICATION_JSON));
            params.put("imsi",new StringBody(ConfigManager.instance().getSimIMSI(context),ContentType.APPLICATION_JSON));
            params.put("userTime",new StringBody(new String(ConfigManager.instance().MobileDate(System.currentTimeMillis() + "").getBytes("UTF-8"),"UTF-8"),ContentType.APPLICATION_JSON));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = ConfigManager.ExternalConfig.getServerUrl(true)+ "cardreader/api/get_yesterday_usage";

        // Network failures and timeouts end here. They record failure and the day of month the
        // attempt was made.
        Response.ErrorListener errorListener= new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "GET_ALL_YESTERDAY_USAGES: FINISHED WITH ERROR");
                // Stores only the day of month, from 1 to 31. An attempt on the 5th stores 5
                // whatever the month.
                int todayDate = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                Log.d("date",todayDate+"");
                editor.putBoolean("showNotificationSuccess",false).apply();
                editor.putInt("dateOfShowNotification",todayDate).apply();
            }
        };
        Response.Listener<String> successListener =  new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                VolleyLog.d("VolleyRequest", "Success: " + response.toString());
                Log.i("message", response.toString() + "");
                // These defaults stay in place if parsing fails. An unparsed reply keeps status ""
                // and falls to the failure branch.
                String status = "";
                int nbOfCalls = 0;
                String callStatus ="";
                String mobileDataStatus="";
                String wifiStatus ="";
                // Fields are read in order, and the first missing key aborts the rest. If status
                // is "OK" but calls_duration is missing, the notification still shows, with the
                // call count read and empty text for the missing values.
                try {
                    JSONObject obj = new JSONObject(response.toString());
                    status = obj.getString("status");
                    nbOfCalls = obj.getInt("nb_of_calls");
                    callStatus = obj.getString("calls_duration");
                    mobileDataStatus = obj.getString("mobile_consumption");
                    wifiStatus = obj.getString("wifi_consumption");




                } catch (Throwable t) {
                    t.printStackTrace();
                    Log.e("My App", "Could not parse malformed JSON: \"" + response.toString() + "\"");
                }
                // Any status other than exactly "OK", including an empty one, is treated as a
                // failure.
                if (status.equals("OK")) {

                    Log.d("show notification of yesterday usage", "FINISHED, SUCCESS");
                    // The success flag is written before the notification is posted. If building
                    // the notification fails, the flag still reads true.
                    editor.putBoolean("showNotificationSuccess",true).apply();
                    showNotification(nbOfCalls,callStatus,mobileDataStatus,wifiStatus);
                } else {

                    Log.d("show notification of yesterday usages", "FINISHED WITH ERROR");
                    int todayDate = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                    Log.d("date",todayDate+"");
                    editor.putBoolean("showNotificationSuccess",false).apply();
                    editor.putInt("dateOfShowNotification",todayDate).apply();
                    // Failure is also reported to Flurry for this branch. The network-error
                    // listener does not report it.
                    FlurryLog.error_receive_data(TAG);
                }
            }
        };
        MultiPartRequest getAllYesterdayUsages = new MultiPartRequest(url,errorListener,successListener,null,params);

        // 8000 ms timeout with zero retries, so the request is tried once.
        getAllYesterdayUsages.setRetryPolicy(new DefaultRetryPolicy(8000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued with an empty tag.
        CardReaderApplication.getInstance().addToRequestQueue(getAllYesterdayUsages, tag_json_obj);

    }
    /**
     * Called from the Volley success listener with the values parsed from the reply. It posts a
     * notification that opens NavigationDrawerActivity when tapped.
     */
    public void showNotification(int nbOfCalls,String callDuration,String mobileData,String wifi){
        // A Flurry session is opened and closed around the single delivery event, which is logged
        // with the formatted current time.
        FlurryAgent.init(context,FlurryLog.APP_KEY);
        FlurryAgent.onStartSession(context);
        long mNowDate = System.currentTimeMillis();
        String date = ConfigManager.instance().timeFormat(mNowDate);
        FlurryLog.notificationDelivered(date);
        FlurryAgent.onEndSession(context);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String contentText ="";
        // When lang is "ar", the message is built from inline Arabic text. Any other value uses
        // the string resources.
        if (prefs.getString("lang", "").equalsIgnoreCase("ar")) {

            // With zero calls the call duration is left out. For example, 3 calls adds "( duration
            // )" after the count.
            if(nbOfCalls==0){
                contentText = "عدد المكالمات التي اجريتها في الامس : "+nbOfCalls +" ، و لقد صرفت "+mobileData+" "+context.getResources().getString(R.string.mobile_data)+" "+wifi+" "+context.getResources().getString(R.string.wifi);
            }else {
                contentText = "عدد المكالمات التي اجريتها في الامس : " + nbOfCalls + " ( " + callDuration + " ) ، و لقد صرفت " + mobileData + " " + context.getResources().getString(R.string.mobile_data) + " " + wifi + " " + context.getResources().getString(R.string.wifi);
            }



        }else {
            // Same split as the Arabic branch, using call_yesterday2 for zero calls and
            // call_yesterday plus the duration otherwise.
            if(nbOfCalls==0){
                contentText = context.getResources().getString(R.string.you_made) +" "+ nbOfCalls + " " +context.getResources().getString(R.string.call_yesterday2)+ " " + mobileData + " " +context.getResources().getString(R.string.mobile_data) +" "+ wifi +" " + context.getResources().getString(R.string.wifi);
            }else {
                contentText = context.getResources().getString(R.string.you_made) +" "+ nbOfCalls + " " + context.getResources().getString(R.string.call_yesterday)+ " "+callDuration+" " + context.getResources().getString(R.string.and)+ " "+ mobileData + " " + context.getResources().getString(R.string.mobile_data) +" " +wifi+" "+ context.getResources().getString(R.string.wifi);
            }
        }

        Intent intent = new Intent(context, NavigationDrawerActivity.class);
        // Request code 0 and flags 0. A later notification reuses the same PendingIntent for this
        // activity.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
        Drawable dr = ResourcesCompat.getDrawable(context.getResources(),R.drawable.logo,context.getTheme());
        // The cast requires R.drawable.logo to resolve to a BitmapDrawable.
        Bitmap largeIcon = ((BitmapDrawable) dr).getBitmap();
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mNotification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.logo)
                .setLargeIcon(largeIcon)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(contentText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setContentIntent(pIntent)
                .setSound(soundUri);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 2 makes each new summary replace the previous one instead of stacking.
        notificationManager.notify(2, mNotification.build());

    }
}
