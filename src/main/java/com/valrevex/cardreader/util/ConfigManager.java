/*
 * Device and app helpers behind one eagerly created instance. They read SIM, device and network
 * state with null results turned into empty strings, format times, and build the ongoing
 * notification whose four action slots come from preferences. ExternalConfig resolves the server
 * base URL from a preference or a resource and sets the hourly and daily alarms. The telephony
 * reads need the app to hold the phone-state permission.
 */
package com.valrevex.cardreader.util;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Size;
import android.widget.RemoteViews;

import com.valrevex.cardreader.CardReaderApplication;
import com.valrevex.cardreader.NotificationService;
import com.valrevex.cardreader.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import usage.Receivers.AlarmNotificationReceiver;
import usage.Receivers.GeneralBroadcastReceiver;

public class ConfigManager {

    /**
     * Created at class load, so instance() never returns null and needs no locking.
     */
    private static ConfigManager ourInstance = new ConfigManager();

    public static ConfigManager instance() {
        return ourInstance;
    }

    private ConfigManager() {
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Turns a null from TelephonyManager, such as when no SIM is present, into an empty string, so
     * callers can concatenate or compare without null checks.
     */
    private static String text(String s) {
        return s == null ? "" : s;
    }

    public String getSimIMSI(Context context) {
        return text(telephony(context).getSubscriberId());
    }

    public String getSimName(Context context) {
        return text(telephony(context).getSimOperatorName());
    }

    public String getSimIso(Context context) {
        return text(telephony(context).getSimCountryIso());
    }

    public String getDeviceId(Context context) {
        return text(telephony(context).getDeviceId());
    }

    public String getMultiSimsImei(Context context) {
        // getDeviceId(int) exists only from API 23; index 1 is the second SIM slot, and older
        // devices get an empty string.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? text(telephony(context).getDeviceId(1)) : "";
    }

    public String getSimPhoneNumber(Context context) {
        return text(telephony(context).getLine1Number());
    }

    /**
     * In the demo environment the code comes from the simulatedMccMnc preference, so the rest of
     * the app can run against any operator's data. Otherwise it is the SIM operator's MCC followed
     * by its MNC; for example, "123" and "45" give "12345".
     */
    public String getSimMccMnc(Context context, String env) {
        if ("demo".equals(env))
            return PreferenceManager.getDefaultSharedPreferences(context).getString("simulatedMccMnc", "");
        return text(telephony(context).getSimOperator());
    }

    public boolean isNetworkConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Returns "none" without a connected network, "wifi" for a Wi-Fi connection, and "mobile" for
     * every other connected type.
     */
    public static String checkNetworkConnection(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return "none";
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth hardware has no default adapter and counts as disabled.
        return adapter != null && adapter.isEnabled();
    }

    /**
     * The string must hold a whole number of milliseconds, otherwise parseLong throws
     * NumberFormatException.
     */
    public String MobileDate(String millis) {
        return timeFormat(Long.parseLong(millis));
    }

    public String timeFormat(long millis) {
        // Uses the device's default time zone; Locale.US keeps the digits Western.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    public String getApplicationVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public void cancelNotification(int id, Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    /**
     * The request code and the action together make each PendingIntent distinct, so
     * FLAG_UPDATE_CURRENT updates only the intent with the same pair instead of merging the slots.
     */
    private PendingIntent serviceIntent(Context context, int requestCode, String action) {
        Intent intent = new Intent(context, NotificationService.class).setAction("com.valrevex.cardreader.action." + action);
        return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void showNotification(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Four preference keys pick the slot icons, with defaults of call me, balance, call
        // duration and mobile data, in that order.
        String[] tags = {prefs.getString("firstNotificationItem", "icon_callMe"),
                prefs.getString("secondNotificationItem", "icon_balance"),
                prefs.getString("thirdNotificationItem", "icon_callDuration"),
                prefs.getString("fourthNotificationItem", "icon_mobileData")};
        int[] slots = {R.id.notification_item1, R.id.notification_item2, R.id.notification_item3, R.id.notification_item4};
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_bar);
        views.setOnClickPendingIntent(R.id.logo, serviceIntent(context, 0, "logoNotification"));
        // For example, secondNotificationItem set to icon_mic gives slot 2 the mic icon, request
        // code 2 and the action com.valrevex.cardreader.action.voice; an unknown tag falls to the
        // call-me icon and action, and the logo keeps request code 0.
        for (int i = 0; i < 4; i++) {
            int icon;
            String action;
            switch (tags[i]) {
                case "icon_camera": icon = R.drawable.icon_camera; action = "camera"; break;
                case "icon_mic": icon = R.drawable.icon_mic; action = "voice"; break;
                case "icon_callDuration": icon = R.drawable.icon_callduration; action = "callusage"; break;
                case "icon_mobileData": icon = R.drawable.icon_mobiledata; action = "mobileDataUsage"; break;
                case "icon_wifiData": icon = R.drawable.icon_wifidata; action = "wifiUsage"; break;
                case "icon_transfer": icon = R.drawable.icon_transfer; action = "transferCredit"; break;
                case "icon_balance": icon = R.drawable.icon_balance; action = "checkBalance"; break;
                case "icon_hotLine": icon = R.drawable.icon_hotline; action = "hotLine"; break;
                default: icon = R.drawable.icon_callme; action = "callMe"; break;
            }
            views.setImageViewResource(slots[i], icon);
            views.setOnClickPendingIntent(slots[i], serviceIntent(context, i + 1, action));
        }
        // Ongoing, so the user cannot swipe it away; id 1 is shared with showNotificationOld, so
        // each replaces the other, and cancelNotification(1, context) removes either.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.logo)
                .setContent(views)
                .setOngoing(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, builder.build());
    }

    public void showNotificationOld(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentIntent(serviceIntent(context, 0, "logoNotification"))
                .setOngoing(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, builder.build());
    }

    public static class CompareSizesByArea implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            // Multiplying as long keeps large areas from overflowing int, as 50000 x 50000 = 2.5
            // billion would; signum then reduces the difference to -1, 0 or 1.
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }
    }

    public static class ExternalConfig {

        public static String getServerUrl(boolean production) {
            Context context = CardReaderApplication.getInstance();
            // A non-empty serverUrl preference overrides the built-in production or development
            // URL.
            String url = PreferenceManager.getDefaultSharedPreferences(context).getString("serverUrl", "");
            if (url.isEmpty())
                url = context.getString(production ? R.string.server_url_production : R.string.server_url_development);
            // A trailing slash is added when missing, so callers can append paths such as
            // cardreader/api/ directly; "base" becomes "base/".
            return url.endsWith("/") ? url : url + "/";
        }

        public static void startAlarm(Context context) {
            // Every hour, starting one hour from now, the receiver gets a broadcast with the
            // connectivity-change action; inexact repeating lets the system batch it with other
            // alarms, and RTC_WAKEUP wakes the device.
            Intent intent = new Intent(context, GeneralBroadcastReceiver.class).setAction("android.net.conn.CONNECTIVITY_CHANGE");
            PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, pending);
        }

        public static void startAlarmNotification(Context context, int hour, int minute) {
            Calendar calendar = Calendar.getInstance();
            // Sets today's date at the given hour and minute with seconds at zero. If that time
            // has already passed, the first trigger lies in the past and AlarmManager fires it
            // right away, then every 24 hours.
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            // Request code 1 with FLAG_UPDATE_CURRENT gives an equal PendingIntent on each call,
            // so a new call replaces the previous daily alarm rather than adding another.
            PendingIntent pending = PendingIntent.getBroadcast(context, 1, new Intent(context, AlarmNotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending);
        }
    }
}
