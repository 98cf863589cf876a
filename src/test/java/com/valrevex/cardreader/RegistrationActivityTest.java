/*
 * Covers the registration screen. simReady sets the SIM's MCC/MNC and country; open builds the
 * screen with "iso" and "operatorName" extras, left empty outside demo mode. next types ID and
 * phone, clicks Register and runs pending main-looper work, and started reports the next launched
 * screen. A Saudi SIM shows the ID field and the SIM-type choice and is checked on SIM type, ID
 * and phone; other countries hide the ID and are checked on phone only. Further cases cover an
 * absent SIM, an unlisted operator, demo mode with a simulated MCC/MNC, and the language spinner's
 * restart.
 */
package com.valrevex.cardreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.valrevex.cardreader.AppTests.idle;
import static com.valrevex.cardreader.AppTests.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    private static Activity open(Intent intent) {
        return Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
    }

    private static Activity open(String iso, String operatorName) {
        return open(new Intent().putExtra("iso", iso).putExtra("operatorName", operatorName));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int drawable(Activity a, int id) {
        // getCreatedFromResId gives the drawable resource the ImageView was set from, so flags and
        // operator logos can be compared with R.drawable ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void next(Activity a, String id, String phone) {
        ((EditText) a.findViewById(R.id.et_id)).setText(id);
        ((EditText) a.findViewById(R.id.et_phone)).setText(phone);
        a.findViewById(R.id.btn_register).performClick();
        // idle runs posted main-looper work, so toasts, stored prefs and started activities are in
        // place before the caller asserts.
        idle();
    }

    private static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void saSimShowsCountryOperatorAndIdThenRegisters() {
        AppTests.simReady("42001", "sa");
        Activity a = open("", "");
        assertEquals("Saudi Arabia", text(a, R.id.tv_countryName));
        assertEquals(R.drawable.flag_sa, drawable(a, R.id.img_flag));
        assertEquals(R.drawable.stc, drawable(a, R.id.img_operatorName));
        assertEquals(View.VISIBLE, a.findViewById(R.id.et_id).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.checkbox_layout).getVisibility());

        ((RadioButton) a.findViewById(R.id.toggleButton)).setChecked(true);
        next(a, "1234567890", "0551234567");
        // Successful registration writes isRegistered, ID, SimType, isData, mccmnc and
        // phonenumber, then opens the main screen and finishes.
        assertEquals("yes", prefs().getString("isRegistered", ""));
        assertEquals("1234567890", prefs().getString("ID", ""));
        assertEquals("Data", prefs().getString("SimType", ""));
        assertTrue(prefs().getBoolean("isData", false));
        assertEquals("42001", prefs().getString("mccmnc", ""));
        assertEquals("0551234567", prefs().getString("phonenumber", ""));
        assertEquals(NavigationDrawerActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void saNextRefusesNoSimTypeShortIdAndShortPhone() {
        AppTests.simReady("42004", "sa");
        Activity a = open("", "");
        next(a, "1234567890", "0551234567");
        // With no SIM type chosen, the SIM-type check fails first even though ID and phone are
        // valid.
        assertEquals(a.getString(R.string.data_or_voice), ShadowToast.getTextOfLatestToast());

        ((RadioButton) a.findViewById(R.id.toggleButton2)).setChecked(true);
        next(a, "123456789", "0551234567");
        // A 9-digit ID is rejected once the SIM type is set.
        assertEquals(a.getString(R.string.invalid_id), ShadowToast.getTextOfLatestToast());

        next(a, "1234567890", "12345");
        // A 5-digit phone is rejected with invalid_number.
        assertEquals(a.getString(R.string.invalid_number), ShadowToast.getTextOfLatestToast());
        // None of the failed attempts writes isRegistered, starts a screen or finishes.
        assertFalse(prefs().contains("isRegistered"));
        assertNull(started(a));
        assertFalse(a.isFinishing());
    }

    @Test
    public void otherCountryNeedsOnlyThePhoneRule() {
        AppTests.simReady("42402", "ae");
        Activity a = open("", "");
        assertEquals("United Arab Emirates", text(a, R.id.tv_countryName));
        assertEquals(R.drawable.etisalat, drawable(a, R.id.img_operatorName));
        // Outside Saudi Arabia the ID field is hidden, so a blank ID is accepted and only the
        // phone is validated.
        assertEquals(View.GONE, a.findViewById(R.id.et_id).getVisibility());
        next(a, "", "12345");
        assertEquals(a.getString(R.string.invalid_number), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("isRegistered"));

        next(a, "", "0501234567");
        assertEquals("yes", prefs().getString("isRegistered", ""));
        assertEquals("42402", prefs().getString("mccmnc", ""));
        // No ID key is stored for a non-Saudi registration.
        assertFalse(prefs().contains("ID"));
        assertEquals(NavigationDrawerActivity.class.getName(), started(a));
    }

    @Test
    public void simNotReadyAlertsAndUnlistedSimGoesToNotsupported() {
        // An absent SIM shows the sim_alert dialog, and its OK button finishes the screen.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        Activity a = open("", "");
        assertNotNull(AppTests.withText(AppTests.dialog().getWindow().getDecorView(), a.getString(R.string.sim_alert)));
        AppTests.clickInDialog("OK");
        assertTrue(a.isFinishing());

        // Code 42099 is the unlisted-operator case for "sa", so the screen redirects to the
        // unsupported screen and finishes.
        AppTests.simReady("42099", "sa");
        a = open("", "");
        assertEquals(NotsupportedActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void demoRegistersWithTheSimulatedMccMnc() {
        // In "demo" env the real SIM is a US one. The screen instead shows the country and logo
        // from the extras, skips the unsupported redirect, and stores the simulated 42001 as
        // mccmnc.
        prefs().edit().putString("env", "demo").putString("simulatedMccMnc", "42001").commit();
        AppTests.simReady("310260", "us");
        Activity a = open("SA", "STC");
        assertNull(started(a));
        assertEquals("Saudi Arabia", text(a, R.id.tv_countryName));
        assertEquals(R.drawable.stc, drawable(a, R.id.img_operatorName));
        next(a, "", "0551234567");
        assertEquals("yes", prefs().getString("isRegistered", ""));
        assertEquals("42001", prefs().getString("mccmnc", ""));
        assertEquals(NavigationDrawerActivity.class.getName(), started(a));
    }

    @Test
    public void languageSpinnerRestartsInArabicAndBack() {
        AppTests.simReady("42001", "sa");
        Activity a = open("", "");
        ((Spinner) a.findViewById(R.id.select_language)).setSelection(0);
        idle();
        assertEquals("ar", prefs().getString("lang", ""));
        assertTrue(a.isFinishing());
        a = open(shadowOf(a).getNextStartedActivity());
        assertEquals("تسجيل", text(a, R.id.btn_register));
        assertEquals("السعودية", text(a, R.id.tv_countryName));

        ((Spinner) a.findViewById(R.id.select_language)).setSelection(1);
        idle();
        assertEquals("en", prefs().getString("lang", ""));
        a = open(shadowOf(a).getNextStartedActivity());
        assertEquals("Register", text(a, R.id.btn_register));
        assertEquals("Saudi Arabia", text(a, R.id.tv_countryName));
    }
}
