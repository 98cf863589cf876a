/*
 * Robolectric test of the daily usage notification (notification 2). fireDailyAlarm schedules the
 * app's daily alarm, fires it at once through the AlarmManager shadow and returns the posted text.
 * The test runs against AppTests' local server and moves through a sequence: no data, then a
 * multipart upload of yesterday's usage and one call, then the Arabic language, a boot flag and an
 * unreachable server URL. The preferences and server data carry over from step to step, so the
 * order matters.
 */
package com.valrevex.cardreader;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.Gson;
import com.valrevex.cardreader.util.ConfigManager;
import com.valrevex.cardreader.util.MultiPartRequest;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import usage.Models.TotalData;

import static com.valrevex.cardreader.AppTests.prefs;
import static com.valrevex.cardreader.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyUsageNotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Fires the daily alarm the app schedules and returns notification 2's text once shown (null if none). */
    private String fireDailyAlarm(boolean wait) throws Exception {
        // Clears the notification from the previous call so a stale one is not read back.
        nm.cancelAll();
        // Schedules the daily alarm for 10:00 and then fires it immediately, without waiting for
        // that time.
        ConfigManager.ExternalConfig.startAlarmNotification(app, 10, 0);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        AppTests.idle();
        // The text is posted only after a server request, so this waits for it. Callers that
        // expect no notification skip the wait.
        if (wait) waitFor(() -> shadowOf(nm).getNotification(2) != null);
        Notification n = shadowOf(nm).getNotification(2);
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static StringBody part(String text) {
        return new StringBody(text, ContentType.APPLICATION_JSON);
    }

    @Test
    public void dailyAlarmShowsYesterdaysFiguresFromTheServer() throws Exception {
        AppTests.startServer();
        AppTests.simReady("42001", "sa");
        // With nothing uploaded yet, every figure is zero.
        assertEquals("You made 0 calls yesterday and used 0.00 KB of mobile data and 0.00 KB of Wi-Fi.", fireDailyAlarm(true));

        // A timestamp one day back, in the app's own format, used for both the upload and the call
        // record.
        String yesterday = ConfigManager.instance().timeFormat(System.currentTimeMillis() - AlarmManager.INTERVAL_DAY);
        Map<String, ContentBody> upload = new HashMap<>();
        upload.put("imei", part(ConfigManager.instance().getDeviceId(app)));
        upload.put("imsi", part(ConfigManager.instance().getSimIMSI(app)));
        upload.put("userTime", part(yesterday));
        // Byte counts, where 1048576 is 1 MB and 3145728 is 3 MB. The text fired afterwards
        // reports 2.00 MB of mobile data and 3.00 MB of Wi-Fi.
        upload.put("totalData", part(new Gson().toJson(new TotalData(1048576, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                3145728, 0, 1048576, yesterday))));
        // One call of 65 seconds, which the text shows as "1 min 5 sec".
        upload.put("calls", part("[{\"date\":\"" + yesterday + "\",\"duration\":65,\"type\":2}]"));
        final String[] answer = new String[1];
        // Posts the upload through the app's request queue. The one-element array lets the
        // response lambda hand back the answer.
        CardReaderApplication.getInstance().addToRequestQueue(new MultiPartRequest(
                ConfigManager.ExternalConfig.getServerUrl(true) + "cardreader/api/receive_all_data", null,
                response -> answer[0] = response, null, upload));
        // The alarm reads back what the server stored, so the upload must finish first.
        assertTrue(waitFor(() -> answer[0] != null));

        assertEquals("You made 1 calls yesterday lasting 1 min 5 sec and used 2.00 MB of mobile data and 3.00 MB of Wi-Fi.",
                fireDailyAlarm(true));
        // A shown notification sets showNotificationSuccess, and tapping it opens the main screen.
        assertTrue(prefs().getBoolean("showNotificationSuccess", false));
        assertEquals(NavigationDrawerActivity.class.getName(), shadowOf(shadowOf(nm).getNotification(2).contentIntent)
                .getSavedIntent().getComponent().getClassName());

        // With the language preference set to ar, the text is in Arabic with the same figures.
        prefs().edit().putString("lang", "ar").commit();
        assertTrue(fireDailyAlarm(true).startsWith("عدد المكالمات التي اجريتها في الامس : 1 ( 1 min 5 sec ) ، و لقد صرفت 2.00 MB"));

        // The boot flag suppresses the notification once, and that same alarm clears the flag.
        prefs().edit().putBoolean("isFromBoot", true).commit();
        assertNull(fireDailyAlarm(false));
        assertFalse(prefs().getBoolean("isFromBoot", true));

        // With an unreachable server (port 1 on localhost), no notification appears. The failure
        // records today's day of month and sets showNotificationSuccess to false, asynchronously,
        // hence the wait.
        prefs().edit().putString("serverUrl", "http://127.0.0.1:1/").commit();
        assertNull(fireDailyAlarm(false));
        assertTrue(waitFor(() -> prefs().contains("dateOfShowNotification")));
        assertFalse(prefs().getBoolean("showNotificationSuccess", true));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), prefs().getInt("dateOfShowNotification", 0));
    }
}
