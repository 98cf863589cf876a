/*
 * Decides where the app goes at launch. onCreate loads the stored env and isRegistered values and
 * sets two from-splash flags. When the "fr" flag is true or absent, it first requires a network
 * connection and an accepted license; otherwise it goes straight on. checkUserState then opens a
 * demo setup dialog, the registration screen or the main drawer screen. onStart and onStop bracket
 * an analytics session, and onResume reports app activation to the Facebook events logger.
 */
package com.valrevex.cardreader;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valrevex.cardreader.util.ConfigManager;
import com.valrevex.cardreader.util.FlurryLog;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;

public class SplashActivity extends AppCompatActivity {

    /**
     * These fields are read once in onCreate with "" as the default, so checkUserState can call
     * equals on them without a null check; later preference changes are not seen here.
     */
    String env;
    String id;
    String isRegistered;
    SharedPreferences preferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        env = preferences.getString("env", "");
        id = preferences.getString("ID", "");
        isRegistered = preferences.getString("isRegistered", "");

        // Both flags are written with apply before any branch, so they are already true even if
        // the app closes at the network or license step.
        SharedPreferences.Editor edi = preferences.edit();
        edi.putBoolean("isFromSplash", true);
        edi.putBoolean("fromSplash", true);
        edi.apply();


        // A missing "fr" key counts as true, so a fresh install takes this checked path.
        if (preferences.getBoolean("fr", true)) {

            // Without a connection, only an alert is shown; its OK button closes the activity and
            // the later steps are never reached.
            if(!ConfigManager.instance().isNetworkConnected(SplashActivity.this)){

                new AlertDialogWrapper.Builder(SplashActivity.this)
                        .setMessage(R.string.internet_alert)
                        .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .show();
            }

            else{

                // The license dialog appears until it is accepted. Refusing stores false and closes
                // the app, so the dialog comes back on the next launch.
                if(!preferences.getBoolean("licenseAgreement", false)){

                    // The license layout is shown in a material dialog, and its accept and refuse
                    // buttons are looked up from that custom view.
                    final MaterialDialog dialog = new MaterialDialog.Builder(SplashActivity.this)
                            .customView(R.layout.dialog_license, true)
                            .show();

                    View view = dialog.getCustomView();

                    Button btn_accept = (Button) view.findViewById(R.id.btn_accept);
                    Button btn_refuse = (Button) view.findViewById(R.id.btn_refuse);


                    btn_accept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Accepting logs the SIM IMSI, operator name and country code, saves
                            // the agreement synchronously, and then continues to checkUserState.
                            FlurryLog.userAcceptTerms(ConfigManager.instance().getSimIMSI(SplashActivity.this),
                                    ConfigManager.instance().getSimName(SplashActivity.this),
                                    ConfigManager.instance().getSimIso(SplashActivity.this));

                            preferences.edit().putBoolean("licenseAgreement", true).commit();
                            dialog.dismiss();
                            checkUserState();
                        }
                    });

                    btn_refuse.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Refusal is logged with the same SIM details before the activity
                            // closes.
                            FlurryLog.userRefuseTerms(ConfigManager.instance().getSimIMSI(SplashActivity.this),
                                            ConfigManager.instance().getSimName(SplashActivity.this),
                                            ConfigManager.instance().getSimIso(SplashActivity.this));

                            preferences.edit().putBoolean("licenseAgreement", false).commit();
                            dialog.dismiss();
                            finish();
                        }
                    });


                }

                else{

                    // The license is already accepted, so the launch goes on without a dialog.
                    checkUserState();
                }


            }

        }

        else {

            checkUserState();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // send log for Flurry
        FlurryAgent.init(this, FlurryLog.APP_KEY);
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // activateApp runs on every resume, not only on the first launch.
        AppEventsLogger.activateApp(this);
    }

    /**
     * Relies on env and isRegistered loaded in onCreate. In demo mode, the user types a country
     * code, operator name and MCC/MNC. An empty isRegistered sends the user to registration, and
     * any other value goes to the main screen. Each target starts with NEW_TASK and CLEAR_TOP, and
     * this activity finishes afterward.
     */
    public void checkUserState(){

        if (env.equals("demo")) {

            final MaterialDialog dialog = new MaterialDialog.Builder(SplashActivity.this)
                    .customView(R.layout.dialog_config, true)
                    .show();

            View view = dialog.getCustomView();

            final EditText et_iso = (EditText) view.findViewById(R.id.et_iso);
            final EditText et_operatorName = (EditText) view.findViewById(R.id.et_operatorName);
            final EditText et_mccmnc = (EditText) view.findViewById(R.id.et_mccmnc);

            Button btn_ok = (Button) view.findViewById(R.id.btn_ok);


            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(SplashActivity.this, RegistrationActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // The typed country code and operator name travel as extras to registration,
                    // while the MCC/MNC is kept in preferences under simulatedMccMnc.
                    i.putExtra("operatorName", et_operatorName.getText().toString());
                    i.putExtra("iso", et_iso.getText().toString());

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("simulatedMccMnc", "" + et_mccmnc.getText().toString()).commit();

                    startActivity(i);
                    dialog.dismiss();
                    finish();
                }
            });

        } else if (isRegistered.equals("")) {

            // The non-demo paths pass empty strings for the same operatorName and iso extras that
            // the demo path fills.
            Intent i = new Intent(this, RegistrationActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            i.putExtra("operatorName", "");
            i.putExtra("iso", "");

            startActivity(i);
            finish();

        } else {

            // Any non-empty isRegistered value counts as registered.
            Intent i = new Intent(this, NavigationDrawerActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            i.putExtra("operatorName", "");
            i.putExtra("iso", "");

            startActivity(i);
            finish();
        }
    }

}
