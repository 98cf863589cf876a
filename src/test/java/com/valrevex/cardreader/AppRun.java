package com.valrevex.cardreader;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStreamReader;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way it runs here (README): the launcher activity, then each activity it starts,
 * printing every screen's texts. -Daccept=true accepts the licence of a first run. The stand-in phone has
 * a ready SIM, 42001 in Saudi Arabia unless -Dsim=MCCMNC:country names another.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        AppTests.startServer();
        String[] sim = System.getProperty("sim", "42001:sa").split(":");
        AppTests.simReady(sim[0], sim[1]);
        // A phone's SIM also names its operator: the network that country_properties.json lists for it.
        Application app = RuntimeEnvironment.getApplication();
        for (Data d : new Gson().fromJson(new InputStreamReader(app.getAssets().open("country_properties.json"), "UTF-8"),
                USSDCommands.class).getData()) {
            if (sim[0].equals(d.getMcc() + d.getMNC())) {
                shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName(d.getNetwork());
            }
        }
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int screen = 0; activity != null && screen < 6; screen++) {
            AppTests.idle();
            print("screen " + activity.getClass().getName(), activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                print("dialog", dialog.getWindow().getDecorView());
                View accept = dialog.findViewById(R.id.btn_accept);
                if (accept != null && Boolean.getBoolean("accept")) {
                    accept.performClick();
                    AppTests.idle();
                }
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                System.out.println(next == null ? "no further screen" : "started " + next);
                break;
            }
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void print(String title, View root) {
        System.out.println("== " + title);
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
