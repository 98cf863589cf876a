package com.valrevex.cardreader;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static com.valrevex.cardreader.AppTests.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoiceActivityTest {

    private static String speak(Activity voice, String heard) {
        voice.findViewById(R.id.btn_mic).performClick();
        Intent recognizer = shadowOf(voice).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(heard)));
        shadowOf(voice).receiveResult(recognizer, Activity.RESULT_OK, result);
        return recognizer.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE);
    }

    private static String recharge(Activity voice) {
        voice.findViewById(R.id.btn_recharge).performClick();
        Intent call = shadowOf(voice).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getData().toString();
    }

    private static String field(Activity voice) {
        return ((EditText) voice.findViewById(R.id.et_card_number)).getText().toString();
    }

    @Test
    public void spokenNumberFillsTheFieldAndRechargeDialsTheSimsCode() {
        AppTests.simReady("42004", "sa");
        prefs().edit().putString("ID", "1029384756").commit();
        Activity voice = Robolectric.buildActivity(VoiceActivity.class).setup().get();
        assertEquals("en-US", speak(voice, "1234 5678 9012"));
        assertEquals("123456789012", field(voice));
        assertEquals("tel:*100*123456789012*1029384756%23", recharge(voice));
    }

    @Test
    public void arabicAndModesAndDemoSim() {
        prefs().edit().putString("env", "demo").putString("simulatedMccMnc", "42007").putString("ID", "55").commit();
        Activity voice = Robolectric.buildActivity(VoiceActivity.class).setup().get();
        voice.findViewById(R.id.btn_speakarabic).performClick();
        assertFalse(((ToggleButton) voice.findViewById(R.id.btn_speakenglish)).isChecked());
        assertEquals("ar-SA", speak(voice, "١٢٣٤ ٥٦٧٨"));
        speak(voice, "٩٠١٢");
        assertEquals("123456789012", field(voice));
        voice.findViewById(R.id.btn_speakblock).performClick();
        speak(voice, "٤٤٤٤ ٣٣٣٣");
        assertEquals("44443333", field(voice));
        assertEquals("tel:*101*44443333*55%23", recharge(voice));
    }
}
