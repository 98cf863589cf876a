/*
 * Checks the speech-settings screen and its walkthrough. The screen starts TutorialActivity only
 * after a delay, so the test advances the main looper by one second and builds the tutorial from
 * the captured intent. The first step's text must sit below the language toggle and the second
 * step's text above the number-mode toggle, in the Roboto Regular asset font. Each "Got it"
 * advances a step and the last one finishes the tour. A second test checks that each toggle pair
 * acts as a radio pair and that Back leaves the walkthrough early.
 */
package com.valrevex.cardreader;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralberia.tutorialview.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeakTutorialActivityTest {

    private static int[] place(View view) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        // Returns the top and bottom screen y of a view, so positions can be compared across the
        // two activities' windows.
        return new int[]{xy[1], xy[1] + view.getHeight()};
    }

    private static boolean checked(Activity a, int id) {
        return ((ToggleButton) a.findViewById(id)).isChecked();
    }

    @Test
    public void walkthroughShowsBothTextsBesideTheTogglesAndGotItAdvances() {
        Activity speak = Robolectric.buildActivity(SpeakTutorialActivity.class).setup().get();
        // Nothing is started right after setup; the walkthrough only appears once the delay has
        // elapsed.
        assertNull(shadowOf(speak).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity tour = Robolectric.buildActivity(TutorialActivity.class, shadowOf(speak).getNextStartedActivity()).setup().get();
        AppTests.idle();
        View root = tour.getWindow().getDecorView();
        TextView first = (TextView) AppTests.withText(root, speak.getString(R.string.tutorial_language_button));
        // The first text's top must be at or below the bottom of the language toggle.
        assertTrue(place(first)[0] >= place(speak.findViewById(R.id.btn_speakenglish))[1]);
        assertEquals(Typeface.createFromAsset(speak.getAssets(), "fonts/Roboto-Regular.ttf"), first.getTypeface());
        AppTests.withText(root, "Got it").performClick();
        AppTests.idle();
        TextView second = (TextView) AppTests.withText(root, speak.getString(R.string.tutorial_number_button));
        // The second text's bottom must be at or above the top of the separate-digits toggle.
        assertTrue(place(second)[1] <= place(speak.findViewById(R.id.btn_speakseperate))[0]);
        AppTests.withText(root, "Got it").performClick();
        assertTrue(tour.isFinishing());
    }

    @Test
    public void togglesStayRadioPairsAndBackLeavesTheWalkthrough() {
        Activity speak = Robolectric.buildActivity(SpeakTutorialActivity.class).setup().get();
        int[][] pairs = {{R.id.btn_speakenglish, R.id.btn_speakarabic}, {R.id.btn_speakseperate, R.id.btn_speakblock}};
        for (int[] pair : pairs) {
            // Traced per pair: clicking pair[1] checks it and unchecks pair[0]. Clicking the
            // checked pair[1] again swaps back. Clicking the checked pair[0] swaps once more, so
            // no click ever leaves both on or both off.
            speak.findViewById(pair[1]).performClick();
            assertTrue(checked(speak, pair[1]) && !checked(speak, pair[0]));
            speak.findViewById(pair[1]).performClick();
            assertTrue(checked(speak, pair[0]) && !checked(speak, pair[1]));
            speak.findViewById(pair[0]).performClick();
            assertTrue(checked(speak, pair[1]) && !checked(speak, pair[0]));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity tour = Robolectric.buildActivity(TutorialActivity.class, shadowOf(speak).getNextStartedActivity()).setup().get();
        AppTests.idle();
        AppTests.withText(tour.getWindow().getDecorView(), "Got it").performClick();
        // After one "Got it" a second step remains, so the tour stays open until Back is pressed.
        assertFalse(tour.isFinishing());
        tour.onBackPressed();
        assertTrue(tour.isFinishing());
    }
}
