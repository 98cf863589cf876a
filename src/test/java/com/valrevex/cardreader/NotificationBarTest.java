/*
 * Robolectric tests of the ongoing shortcut bar (notification 1) that the app posts when a screen
 * pauses and cancels when it resumes. items() inflates the bar's RemoteViews and clicks the logo
 * and the four items. It records each image's drawable resource name and the action of the service
 * that tap starts. The stored slot preferences choose the items, and the isChecked preference
 * turns the bar off.
 */
package com.valrevex.cardreader;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.valrevex.cardreader.AppTests.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationBarTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Notification id 1 is the bar, or null when it is not posted.
     */
    private Notification bar() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** Each item of the posted bar as "its icon>the service action a tap on it starts". */
    private String items() {
        // The bar's RemoteViews are inflated into a throwaway parent so its views can be clicked.
        View bar = bar().contentView.apply(app, new FrameLayout(app));
        String s = "";
        for (int id : new int[]{R.id.logo, R.id.notification_item1, R.id.notification_item2, R.id.notification_item3, R.id.notification_item4}) {
            ImageView item = bar.findViewById(id);
            item.performClick();
            // Resource entry names come back in lower case (icon_callme). The action loses its
            // package prefix, giving pairs such as logo>logoNotification.
            s += app.getResources().getResourceEntryName(shadowOf(item.getDrawable()).getCreatedFromResId()) + ">"
                    + shadowOf(app).getNextStartedService().getAction().replace("com.valrevex.cardreader.action.", "") + " ";
        }
        return s.trim();
    }

    @Test
    public void leavingAScreenPostsTheBarWithTheStoredShortcutsAndComingBackCancelsIt() {
        ActivityController<DragAndDropActivity> screen = Robolectric.buildActivity(DragAndDropActivity.class).setup();
        // While the screen is in front no bar is shown. Pausing posts it as an ongoing
        // notification.
        assertNull(bar());
        screen.pause();
        assertTrue((bar().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Without stored keys, the bar carries the default four shortcuts after the logo.
        assertEquals("logo>logoNotification icon_callme>callMe icon_balance>checkBalance icon_callduration>callusage icon_mobiledata>mobileDataUsage", items());
        screen.resume();
        assertNull(bar());
    }

    @Test
    public void everyStoredShortcutStartsItsActionAndTheSwitchTurnsTheBarOff() {
        ActivityController<DragAndDropActivity> screen = Robolectric.buildActivity(DragAndDropActivity.class).setup();
        // Keys written after setup still apply at the next pause, since the bar is built when it
        // is posted.
        prefs().edit().putString("firstNotificationItem", "icon_camera").putString("secondNotificationItem", "icon_mic")
                .putString("thirdNotificationItem", "icon_wifiData").putString("fourthNotificationItem", "icon_transfer").commit();
        screen.pause();
        assertEquals("logo>logoNotification icon_camera>camera icon_mic>voice icon_wifidata>wifiUsage icon_transfer>transferCredit", items());
        prefs().edit().putString("firstNotificationItem", "icon_hotLine").commit();
        // A changed key appears in the bar posted at the next pause after a resume.
        screen.resume().pause();
        assertTrue(items().contains("icon_hotline>hotLine"));

        // With isChecked false, the resume cancels the bar and the pause does not post it again.
        prefs().edit().putBoolean("isChecked", false).commit();
        screen.resume().pause();
        assertNull(bar());
    }
}
