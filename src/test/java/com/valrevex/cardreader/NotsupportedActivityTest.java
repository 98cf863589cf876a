/*
 * Exercises the unsupported-SIM screen under Robolectric. AppTests.simReady sets the SIM's MCC/MNC
 * and country before each screen is built, open takes the activity through setup, and submit
 * clicks the button and unwraps the mail intent from the chooser it has to start. The first two
 * cases split on country: an unlisted operator in a covered country, and a country the app does
 * not cover, which changes the heading, the country label, and the mail subject and body. The
 * third case checks that the menu's language items store "lang" and restart the screen in that
 * language.
 */
package com.valrevex.cardreader;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.valrevex.cardreader.AppTests.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotsupportedActivityTest {

    private static Activity open(Intent intent) {
        return Robolectric.buildActivity(NotsupportedActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicking submit has to both finish the screen and start a chooser. The wrapped EXTRA_INTENT
     * is the actual mail, so callers assert on its type and extras rather than on the chooser.
     */
    private static Intent submit(Activity a) {
        a.findViewById(R.id.submit).performClick();
        assertTrue(a.isFinishing());
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void coveredCountrySubmitMailsTheSimReportAndCloses() {
        AppTests.simReady("42099", "sa");
        Activity a = open(null);
        assertEquals("Your SIM card is not supported yet.", text(a, R.id.textView26));
        // The country label stays empty for a covered country; only the uncovered-country case
        // fills it with the country name.
        assertEquals("", text(a, R.id.countryname));
        Intent mail = submit(a);
        assertEquals("message/rfc822", mail.getType());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" v1.0 - SIM not supported"));
        assertEquals("Please add support for my SIM card.", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void uncoveredCountryIsNamedOnScreenAndInTheMail() {
        AppTests.simReady("20801", "fr");
        Activity a = open(null);
        assertEquals("The app does not work yet in", text(a, R.id.textView26));
        assertEquals("France", text(a, R.id.countryname));
        Intent mail = submit(a);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" v1.0 - Country not supported"));
        // The country name shown on screen is appended to the body after a colon, so "France"
        // yields "Please add support for my country: France".
        assertEquals("Please add support for my country: France", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void menuRestartsInArabicAndBack() {
        AppTests.simReady("42099", "sa");
        Activity a = open(new Intent());
        shadowOf(a).clickMenuItem(R.id.arabic);
        // The choice is persisted in the shared prefs under "lang" before the screen finishes, so
        // the next instance can read it.
        assertEquals("ar", prefs().getString("lang", ""));
        assertTrue(a.isFinishing());
        // The restart intent captured from the finishing screen is fed back into open, so the new
        // instance is built exactly as the app would relaunch it and shows the stored language.
        a = open(shadowOf(a).getNextStartedActivity());
        assertEquals("شريحتك غير مدعومة بعد.", text(a, R.id.textView26));
        assertEquals("إرسال", text(a, R.id.submit));

        shadowOf(a).clickMenuItem(R.id.english);
        assertEquals("en", prefs().getString("lang", ""));
        a = open(shadowOf(a).getNextStartedActivity());
        assertEquals("Your SIM card is not supported yet.", text(a, R.id.textView26));
    }
}
