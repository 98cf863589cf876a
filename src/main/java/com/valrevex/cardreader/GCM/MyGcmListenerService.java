/*
 * Handles incoming GCM data messages: it reads the message text and a flag from the bundle, then
 * posts a notification whose tap target depends on the flag. A flag of show opens
 * NavigationDrawerActivity; a flag of update opens this app's store listing, through the market
 * scheme when an installed app resolves it and through the web store URL otherwise. Any other
 * flag, or none, posts nothing. The flag is kept in a field so sendNotification can read it after
 * onMessageReceived has set it and make update notifications dismiss themselves when tapped.
 */
package com.valrevex.cardreader.GCM;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;

import com.valrevex.cardreader.NavigationDrawerActivity;
import com.valrevex.cardreader.R;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.Random;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    /**
     * Set from each message; a key the message lacks leaves its field null.
     */
    String message;
    String flag;
    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {

        message = data.getString("message");
        flag = data.getString("flag");

        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);
        Log.d(TAG, "Flag: " + flag);
        // Both branches are empty, so topic and direct messages are handled identically below.
        if (from.startsWith("/topics/")) {
            // message received from some topic.
        } else {
            // normal downstream message.
        }

        // Calling equalsIgnoreCase on the literal tolerates a null flag and accepts any letter
        // case.
        if("show".equalsIgnoreCase(flag)){
            Intent i = new Intent(this, NavigationDrawerActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            sendNotification(i, message);
        }else if("update".equalsIgnoreCase(flag)){
            try {
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // resolveActivity returns null when no installed app handles the market scheme;
                // throwing here sends that case into the same web-URL fallback as a real
                // ActivityNotFoundException.
                if (intent.resolveActivity(getPackageManager()) == null) {
                    throw new ActivityNotFoundException();
                }
                sendNotification(intent, message);
            } catch (ActivityNotFoundException e) {
                Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName());
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                sendNotification(intent, message);
            }
        }
    }


    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(Intent intent, String message) {
        // With request code 0 and FLAG_UPDATE_CURRENT, notifications for equal intents share one
        // PendingIntent that is updated in place rather than duplicated.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Drawable icon = ResourcesCompat.getDrawable(getResources(), R.drawable.logo, getTheme());

        // The cast requires the logo drawable to be a BitmapDrawable; any other drawable type
        // throws ClassCastException here and no notification is posted.
        Bitmap bitmap = ((BitmapDrawable)icon).getBitmap();
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.logo)
                .setLargeIcon(bitmap)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent)
                .setSound(defaultSoundUri);

        // Only update notifications are cancelled on tap; show notifications stay in the shade
        // after being opened.
        if("update".equalsIgnoreCase(flag)){
            notificationBuilder.setAutoCancel(true);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A random id lets several messages appear side by side; when two draws give the same id,
        // the newer notification replaces the older one.
        notificationManager.notify(randomInt(), notificationBuilder.build());
    }

    private int randomInt() {
        Random rand = new Random();

        // notification id in the range [3, 100)
        int randomNum = rand.nextInt(100 - 3) + 3;
        Log.d("Random int", randomNum + "");
        return randomNum;
    }
}
