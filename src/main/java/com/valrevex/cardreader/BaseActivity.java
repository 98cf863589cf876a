package com.valrevex.cardreader;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.valrevex.cardreader.util.ConfigManager;
import com.valrevex.cardreader.util.FlurryLog;
import com.flurry.android.FlurryAgent;

import java.util.Locale;

/**
 * Base for the app's screens: locks portrait, removes notification id 1 whenever the activity
 * returns to the foreground, and may post a notification again on pause.
 */
public class BaseActivity extends AppCompatActivity{

    Locale locale;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_base);
        ConfigManager.instance().cancelNotification(1, this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        ConfigManager.instance().cancelNotification(1, this);

    }

    @Override
    public void recreate() {
        super.recreate();
        ConfigManager.instance().cancelNotification(1, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Flurry: Initialize App Session (Start the app session):
        FlurryAgent.init(this, FlurryLog.APP_KEY);
        FlurryAgent.onStartSession(this);

        ConfigManager.instance().cancelNotification(1, this);


    }



    @Override
    protected void onStop() {
        super.onStop();
        // Flurry: End the app session:
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ConfigManager.instance().cancelNotification(1, this);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // A missing "isChecked" preference counts as true, so the notification is shown by
        // default.
        if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isChecked",true)) {

            // JELLY_BEAN is API 16; older releases take the older notification path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ConfigManager.instance().showNotification(this);

            } else
                ConfigManager.instance().showNotificationOld(this);


        }


    }



    public void onBackPressed() {
        super.onBackPressed();
        ConfigManager.instance().cancelNotification(1, this);

    }


    }
