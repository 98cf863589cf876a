/*
 * Reacts to system broadcasts once the user is registered. On boot it marks isFromBoot and zeroes
 * the cached traffic counters in default preferences. It then restarts the alarm, starts
 * NotificationService and shows its notification if enabled, and reschedules the daily push alarm.
 * On a connectivity change it starts an AllData run, but only when an active network is connected.
 * The two static helpers can also be called from elsewhere.
 */
package usage.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valrevex.cardreader.NotificationService;
import com.valrevex.cardreader.util.ConfigManager;

import usage.Threads.AllData;
import usage.logger.Logger;

public class GeneralBroadcastReceiver extends BroadcastReceiver {
    public GeneralBroadcastReceiver(){}

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Nothing happens unless isRegistered equals "yes" in any letter case. A missing
        // preference reads as "" and is ignored.
        if(prefs.getString("isRegistered","").equalsIgnoreCase("yes")) {
            String action = intent.getAction();
            Logger.d("GeneralBroadcastReceiver", "received action: " + action);
            // also on device boot, start alarm.
            // called when phone boot
            if (action.equals("android.intent.action.BOOT_COMPLETED")) {
                // AlarmNotificationReceiver reads this flag to skip the first alarm after boot.
                editor.putBoolean("isFromBoot",true).apply();
                // Traffic counters are reset before any alarm or service is started, so later
                // readings begin from zero after a reboot.
                clearCachedData(context);
                Log.d("Cashed Data", "Successfully clear cashed data");
                ConfigManager.ExternalConfig.startAlarm(context);
                //if it is checked ..
                if (prefs.getBoolean("isChecked", true)) {
                    // start the service again
                    context.startService(new Intent(context, NotificationService.class).setAction("com.valrevex.cardreader.action.startService"));

                    // Jelly Bean and later use showNotification; older releases use
                    // showNotificationOld.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        ConfigManager.instance().showNotification(context);
                    } else {
                        ConfigManager.instance().showNotificationOld(context);
                    }
                }
                //if push notification is checked...
                if (prefs.getBoolean("isNotificationChecked", true)) {
                    // If no time was stored, the alarm defaults to 10:00.
                    int hour = prefs.getInt("alarmHour", 10);
                    int minute = prefs.getInt("alarmMinute", 0);

                    ConfigManager.ExternalConfig.startAlarmNotification(context, hour, minute);

                }

            }
            // This is a separate if rather than else-if. A single intent carries one action, so at
            // most one branch runs.
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")){
                Log.d("All Data : ","BroadCast Reciever : Network State Changed");
                // Disconnect events also arrive here. Only a connected state launches AllData, and
                // it gets the trigger label shown below.
                if (checkNetworkState(context)){
                    Log.d("All Data : ","BroadCast Reciever : Connected");
                    String triggerType ="Connectivity changed";
                    new AllData(context,triggerType,null).start();
                }
            }
        }

    }

    /**
     * Returns true only when an active network exists and its state is CONNECTED. No active
     * network, or a connecting or suspended one, gives false.
     */
    public static boolean checkNetworkState(Context context) {
        Log.d("All Data : ", "BroadCast Reciever : Enterd network state function");
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED ) {
            Log.d("All Data : ", "BroadCast Reciever : true");
            return true;
        } else {
            Log.d("All Data : ", "BroadCast Reciever : false");
            return false;
        }
    }

    public static void clearCachedData(Context context){

        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = share.edit();

        // Logs the four old values joined with no separator, before they are overwritten.
        Log.d("APPDATA BOOT:", String.valueOf(share.getLong("mtx", 0)) + String.valueOf(share.getLong("mrx", 0)) + String.valueOf(share.getLong("ntx", 0)) + String.valueOf(share.getLong("nrx", 0)));

        // The device-wide counters mtx, mrx, ntx and nrx are set to zero.
        edit.putLong("mtx", 0);
        edit.putLong("mrx", 0);
        edit.putLong("ntx", 0);
        edit.putLong("nrx", 0);

        PackageManager pm = context.getPackageManager();

        // Only packages with a launch intent have their per-app keys reset. The keys are
        // "apptotaltx" and "apptotalrx" followed by the package name.
        for (ApplicationInfo packageInfo : pm.getInstalledApplications(0)) {
            if (pm.getLaunchIntentForPackage(packageInfo.packageName) != null) {
                edit.putLong("apptotaltx" + packageInfo.packageName, 0);
                edit.putLong("apptotalrx" + packageInfo.packageName, 0);
            }
        }

        // A single apply saves all the zeroed keys together and writes them to disk in the
        // background.
        edit.apply();
    }
}
