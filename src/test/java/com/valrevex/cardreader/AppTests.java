package com.valrevex.cardreader;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.CardReaderServer;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the server stand-in, the app's preferences and waiting for Volley. */
public final class AppTests {

    private static CardReaderServer server;

    private AppTests() {
    }

    /** Starts a fresh server stand-in on a free port (the last one stops) and points the app at it. */
    public static CardReaderServer startServer() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = CardReaderServer.start(0);
        prefs().edit().putString("serverUrl", "http://127.0.0.1:" + server.getPort() + "/").commit();
        return server;
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (Volley answers on it), for ten seconds at most. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The dialog on screen, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The first visible view under root that shows the text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the button of the open dialog that shows the text. */
    public static void clickInDialog(String text) {
        withText(dialog().getWindow().getDecorView(), text).performClick();
        idle();
    }

    /** A ready SIM of the operator mccMnc in country iso, with a subscriber and a device id. */
    public static void simReady(String mccMnc, String iso) {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator(mccMnc);
        shadowOf(telephony).setSimCountryIso(iso);
        shadowOf(telephony).setSubscriberId(mccMnc + "0000000001");
        shadowOf(telephony).setDeviceId("350000000000001");
    }

    /** ORMLite keeps one database helper for the whole run: a test that uses the database starts with its own. */
    public static void freshDatabase() {
        OpenHelperManager.setHelper(null);
    }
}
