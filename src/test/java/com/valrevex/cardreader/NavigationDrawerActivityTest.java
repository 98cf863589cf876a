/*
 * Robolectric test of the main screen's navigation drawer. It starts the activity, triggers each
 * drawer menu item and reads which activity, if any, was started. It also checks the version text
 * at start and after the about item, and that creating the screen starts the push-registration
 * service.
 */
package com.valrevex.cardreader;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.valrevex.cardreader.GCM.RegistrationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerActivityTest {

    /**
     * Performs the menu item as a tap would and idles. Returns the class name of the next started
     * activity, or null when the item opened none.
     */
    private static String open(Activity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        AppTests.idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void mainScreenShowsAboutOpensEachScreenAndRegistersPush() {
        Activity main = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) main.findViewById(R.id.tv_versionName)).getText().toString());
        // Creating the screen starts RegistrationIntentService.
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertEquals(Camera2Activity.class.getName(), open(main, R.id.nav_scan_card));
        assertEquals(VoiceActivity.class.getName(), open(main, R.id.nav_speak_card));
        assertEquals(SpeakTutorialActivity.class.getName(), open(main, R.id.nav_speak_tutorial));
        assertEquals(UsageHistoryActivity.class.getName(), open(main, R.id.nav_usage_history));
        assertEquals(DragAndDropActivity.class.getName(), open(main, R.id.nav_customize_bar));
        // About starts no activity, and the version text reads the same afterwards.
        assertNull(open(main, R.id.nav_about));
        assertEquals("Version 1.0", ((TextView) main.findViewById(R.id.tv_versionName)).getText().toString());
    }
}
