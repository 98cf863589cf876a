/*
 * Handles the scheduled notification alarm by starting a NotificationThread. The one exception is
 * the first alarm after a boot, which is skipped by consuming the isFromBoot flag.
 */
package usage.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import usage.Threads.NotificationThread;

public class AlarmNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // GeneralBroadcastReceiver sets isFromBoot when it handles a boot. The next alarm after
        // that only clears the flag, so exactly one delivery is suppressed and later alarms notify
        // normally.
        if(prefs.getBoolean("isFromBoot",false)){
            Log.d("Alarm Notificaation Receiver","from Boot");
            editor.putBoolean("isFromBoot",false).apply();
        }else{
            Log.d("Alarm Notification Receiver","start push notification");
            new NotificationThread(context).start();
        }
    }
}
