/*
 * Robolectric tests of the boot broadcast. Each test seeds two traffic counters in the shared
 * preferences, sends BOOT_COMPLETED through the application and idles the looper. It then reads
 * what the app left behind in preferences, the shadow AlarmManager, the started-service queue and
 * the NotificationManager. A registered user gets reset counters, a boot flag, an hourly and a
 * daily alarm, the notification service and notification 1. An unregistered user gets none of
 * these.
 */
package com.valrevex.cardreader;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import usage.Receivers.AlarmNotificationReceiver;
import usage.Receivers.GeneralBroadcastReceiver;

import static com.valrevex.cardreader.AppTests.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

    /**
     * Both fields are built per test instance. The AlarmManager shadow records the alarms the
     * receivers schedule, so the tests can inspect their PendingIntents.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private void boot() {
        // The non-zero seeds (5 and 7) make a reset to 0 visible and prove an untouched value.
        // commit writes synchronously, so the receiver already sees them.
        prefs().edit().putLong("mrx", 5).putLong("apptotalrx" + app.getPackageName(), 7).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the work the broadcast posted before the caller asserts.
        AppTests.idle();
    }

    /**
     * Finds the scheduled alarm whose PendingIntent targets the given receiver by comparing
     * component class names. Returns null when no alarm matches.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmTo(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) return a;
        return null;
    }

    @Test
    public void bootOfARegisteredUserSetsTheAlarmsServiceAndNotification() {
        prefs().edit().putString("isRegistered", "yes").commit();
        boot();
        assertTrue(prefs().getBoolean("isFromBoot", false));
        assertEquals(0, prefs().getLong("mrx", -1));
        assertEquals(0, prefs().getLong("apptotalrx" + app.getPackageName(), -1));

        // Exactly two alarms, so any extra scheduled alarm fails here, before the per-receiver
        // lookups.
        assertEquals(2, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm usage = alarmTo(GeneralBroadcastReceiver.class), daily = alarmTo(AlarmNotificationReceiver.class);
        // The hourly alarm goes to the general receiver with the connectivity-change action, not
        // the boot action.
        assertEquals("android.net.conn.CONNECTIVITY_CHANGE", shadowOf(usage.operation).getSavedIntent().getAction());
        assertEquals(AlarmManager.INTERVAL_HOUR, usage.interval);
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(daily.triggerAtTime);
        // The trigger time is read in the default time zone. "10:00" expects hour 10 and minute 0,
        // with the minute zero-padded by %02d.
        assertEquals("10:00", String.format("%d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));

        // The notification service must be the first entry in the started-service queue and must
        // carry the startService action.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
        assertEquals("com.valrevex.cardreader.action.startService", service.getAction());
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
    }

    @Test
    public void bootOfAnUnregisteredUserDoesNothing() {
        boot();
        // Without isRegistered the receiver must not even write the boot flag, and the seeded 5
        // must stay.
        assertFalse(prefs().contains("isFromBoot"));
        assertEquals(5, prefs().getLong("mrx", -1));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
