/*
 * Exercises the launch screen's routing. With the licence accepted, it opens registration until
 * "isRegistered" is "yes" and the main screen after that, finishing itself. Without an active
 * network it shows an alert whose OK closes the app without launching anything. With no stored
 * licence choice it shows the licence dialog: refuse stores false and closes, accept stores true
 * and continues to registration. In "demo" env a config dialog passes ISO and operator name as
 * extras to registration and stores the MCC/MNC as simulatedMccMnc.
 */
package com.valrevex.cardreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.valrevex.cardreader.AppTests.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static String next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns null when the splash started nothing, which is how the closing cases are
        // detected.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void launchOpensRegistrationUntilRegisteredThenTheMainScreen() {
        prefs().edit().putBoolean("licenseAgreement", true).commit();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(RegistrationActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());

        prefs().edit().putString("isRegistered", "yes").commit();
        // A fresh instance is needed because the first one finished; this one reads the updated
        // isRegistered at setup.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(NavigationDrawerActivity.class.getName(), next(splash));
    }

    @Test
    public void withoutNetworkTheAlertsOkClosesTheApp() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what puts the splash into its offline alert.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTests.clickInDialog(splash.getString(R.string.ok));
        assertTrue(splash.isFinishing());
        assertNull(next(splash));
    }

    @Test
    public void licenceAcceptGoesOnAndRefuseClosesTheApp() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTests.dialog().findViewById(R.id.btn_refuse).performClick();
        // The default of true makes this pass only if refusing actually wrote false.
        assertFalse(prefs().getBoolean("licenseAgreement", true));
        assertTrue(splash.isFinishing());
        assertNull(next(splash));

        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTests.dialog().findViewById(R.id.btn_accept).performClick();
        // The default of false makes this pass only if accepting actually wrote true.
        assertTrue(prefs().getBoolean("licenseAgreement", false));
        assertEquals(RegistrationActivity.class.getName(), next(splash));
    }

    @Test
    public void demoConfigDialogOpensRegistrationWithTheTypedSim() {
        prefs().edit().putBoolean("licenseAgreement", true).putString("env", "demo").commit();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        android.app.Dialog dialog = AppTests.dialog();
        ((EditText) dialog.findViewById(R.id.et_iso)).setText("SA");
        ((EditText) dialog.findViewById(R.id.et_operatorName)).setText("STC");
        ((EditText) dialog.findViewById(R.id.et_mccmnc)).setText("42001");
        dialog.findViewById(R.id.btn_ok).performClick();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SA", next.getStringExtra("iso"));
        assertEquals("STC", next.getStringExtra("operatorName"));
        // The typed MCC/MNC goes to prefs rather than the intent; RegistrationActivity later
        // stores it as mccmnc in demo mode.
        assertEquals("42001", prefs().getString("simulatedMccMnc", ""));
    }
}
