/*
 * Checks push messaging end to end. The main screen starts RegistrationIntentService on first
 * launch; the test runs that service by hand and waits for the "saveGCMRegistrationId" flag. It
 * then compares the locally stored token with the one the stub server recorded under device id and
 * IMSI, and checks the token is subscribed to the global topic. A second launch must start no
 * service. push feeds a receive intent to MyGcmListenerService and returns what it posted, so the
 * "flag" extra can be checked against three outcomes: open the app, open the store listing, or
 * post nothing.
 */
package com.valrevex.cardreader;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valrevex.cardreader.GCM.MyGcmListenerService;
import com.valrevex.cardreader.GCM.RegistrationIntentService;
import com.valrevex.cardreader.util.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import stubserver.CardReaderServer;

import static com.valrevex.cardreader.AppTests.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mainScreenRegistersTheTokenWithTheServerAndTheGlobalTopic() throws Exception {
        CardReaderServer server = AppTests.startServer();
        AppTests.simReady("42001", "sa");
        Activity main = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), start.getComponent().getClassName());
        // Robolectric records started services without running them, so the captured intent is
        // delivered to the IntentService explicitly.
        Robolectric.buildIntentService(RegistrationIntentService.class, start).create().startCommand(0, 1);

        // Registration finishes asynchronously; waitFor polls until the flag is written, and every
        // assertion below depends on the token having been sent by then.
        assertTrue(AppTests.waitFor(() -> prefs().getBoolean("saveGCMRegistrationId", false)));
        // The server keeps its token map private, so it is read reflectively; the key is the
        // device id and IMSI joined by "|".
        Field tokens = CardReaderServer.class.getDeclaredField("tokens");
        tokens.setAccessible(true);
        SharedPreferences gcm = app.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
        assertNotNull(gcm.getString("token_YOUR_PROD_SENDER_ID", null));
        assertEquals(gcm.getString("token_YOUR_PROD_SENDER_ID", null), ((Map<?, ?>) tokens.get(server))
                .get(ConfigManager.instance().getDeviceId(app) + "|" + ConfigManager.instance().getSimIMSI(app)));
        assertTrue(gcm.getStringSet("gcm_topics", null).contains("/topics/global"));

        // With registration already saved, launching the main screen again must not start the
        // registration service a second time.
        Robolectric.buildActivity(NavigationDrawerActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
    }

    private Notification push(String flag) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing earlier notifications means index 0 is the one this call posted, and a size of
        // 0 means the message posted nothing.
        nm.cancelAll();
        Robolectric.buildService(MyGcmListenerService.class, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "/topics/global").putExtra("message", "Hello " + flag).putExtra("flag", flag))
                .create().startCommand(0, 1);
        return shadowOf(nm).size() == 0 ? null : shadowOf(nm).getAllNotifications().get(0);
    }

    @Test
    public void pushShowsTheMessageOpeningTheAppOrTheStoreListing() {
        Notification show = push("show");
        assertEquals("Hello show", show.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(NavigationDrawerActivity.class.getName(), shadowOf(show.contentIntent).getSavedIntent().getComponent().getClassName());
        // The "show" notification opens the main screen and has FLAG_AUTO_CANCEL clear, so it
        // stays after being tapped.
        assertEquals(0, show.flags & Notification.FLAG_AUTO_CANCEL);

        Notification update = push("update");
        assertEquals("Hello update", update.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("http://play.google.com/store/apps/details?id=com.valrevex.cardreader", shadowOf(update.contentIntent).getSavedIntent().getDataString());
        // The "update" notification opens the store listing by URL and does set FLAG_AUTO_CANCEL.
        assertTrue((update.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // Any flag other than "show" or "update" posts no notification.
        assertNull(push("other"));
    }
}
