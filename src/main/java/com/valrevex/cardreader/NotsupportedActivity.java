/*
 * Tells the user the app cannot run with the current SIM and offers to send a prefilled email
 * about it. onCreate reads the SIM country code from ConfigManager and picks one of two texts. If
 * the code is in the supported country list, it shows a SIM-not-supported message; otherwise it
 * shows a country-not-supported message that names the country. The Subject and message fields it
 * fills are read later by the submit button's click handler. onStart and onStop open and close an
 * analytics session, and the options menu switches the app language and restarts this screen.
 */
package com.valrevex.cardreader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevex.cardreader.util.ConfigManager;
import com.valrevex.cardreader.util.FlurryLog;
import com.flurry.android.FlurryAgent;

import java.util.Locale;

import usage.logger.This;

public class NotsupportedActivity extends AppCompatActivity{

    Button submit ;
    TextView textView,countryname;
    Locale locale;
    /**
     * Subject and message are filled in onCreate and read only when submit is clicked, so they
     * hold whichever texts the SIM check chose.
     */
    String Subject;
    String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notsupported);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

        submit = (Button)findViewById(R.id.submit);
        textView = (TextView)findViewById(R.id.textView26);
        countryname = (TextView)findViewById(R.id.countryname);
        String simiso = ConfigManager.instance().getSimIso(this);

        // A Locale with an empty language and only the SIM code as its country makes
        // getDisplayCountry return the country name in the default locale. For example, code "fr"
        // gives "France" under an English default, and an empty code gives an empty name.
        Locale loc = new Locale("",simiso);
        String country = loc.getDisplayCountry();
        String[] countrySupported = This.supported_country_code;


        // inArray ignores case, so a SIM code of "FR" still matches "fr" in the list. Being in the
        // list means the country is covered, so the text blames the SIM instead and the country
        // label is cleared.
        if(inArray(countrySupported, simiso )){

            textView.setText(getResources().getString(R.string.sim_card_not_supported));
            countryname.setText("");

            String sujet = getResources().getString(R.string.fourGenies_sim_not_supported);

            // The subject is a fixed app-name prefix, the installed version from getVersion, and
            // the localized subject. For example, version 2.1 gives "v2.1 - " followed by that
            // text; a failed version lookup leaves nothing after the "v".
            Subject = "4Genies v" + getVersion(NotsupportedActivity.this) + " - " + sujet;
            message = getResources().getString(R.string.access_4Genies_sim_not_supported);

        }else {

            textView.setText(getResources().getString(R.string.fourGenies_is_not_yet_functional_in));
            countryname.setText(country);

            String sujet = getResources().getString(R.string.fourGenies_Country_not_supported);
            String text = getResources().getString(R.string.access_4Genies_country_not_supported);

            Subject = "4Genies v" + getVersion(NotsupportedActivity.this) + " - " + sujet;
            // The country name is appended after a space so the email states which country was
            // detected.
            message = text +" "+ country;
        }

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An implicit ACTION_SEND with the message/rfc822 type targets email apps; the
                // fixed recipient, Subject and message go in the standard extras.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"info@mailhost.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, Subject);
                i.putExtra(Intent.EXTRA_TEXT   , message);

                try {
                    // The chooser lets the user pick a client; if no activity can take the intent,
                    // a toast is shown instead.
                    startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(NotsupportedActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
                // The screen closes whether or not an email app was started.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // send log for Flurry
        FlurryAgent.init(this, FlurryLog.APP_KEY);
        // The agent is initialised on every start before the session opens; the matching end call
        // is in onStop.
        FlurryAgent.onStartSession(this);
        // Logs the SIM IMSI with the value "false" every time the screen becomes visible, not only
        // on the first creation.
        FlurryLog.countryNotCovered(ConfigManager.instance().getSimIMSI(this),"false");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SharedPreferences settings;
        Configuration config ;
        String lang;

        // Both language cases follow the same steps with a different code: store it under "lang",
        // read it back, and restart only when it differs from the current configuration language.
        switch (item.getItemId()) {
            case R.id.english:
                settings = PreferenceManager.getDefaultSharedPreferences(this);
                config = getBaseContext().getResources().getConfiguration();

                SharedPreferences.Editor editor = settings.edit();
                editor.putString("lang", "en").commit();
                // Reading back right after a synchronous commit returns the code just written, so
                // the empty check passes in both cases.
                lang = settings.getString("lang", "");

                if (!"".equals(lang) && !config.locale.getLanguage().equals(lang)) {
                    locale = new Locale(lang);
                    Locale.setDefault(locale);
                    config.locale = locale;

                    // Setting the default locale, updating the base context's resources and then
                    // recreating the screen through resetScreen makes layouts load strings in the
                    // new language. Picking the language already in use skips the restart but
                    // still logs the choice.
                    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                    resetScreen(this);
                }
                FlurryLog.userPressLanguage(lang);
                break;


            case R.id.arabic:
                // The Arabic item swaps its own icon to the English one when tapped.
                item.setIcon(R.drawable.icon_english);
                settings = PreferenceManager.getDefaultSharedPreferences(this);
                config = getBaseContext().getResources().getConfiguration();

                editor = settings.edit();
                editor.putString("lang", "ar").commit();
                lang = settings.getString("lang", "");

                if (!"".equals(lang) && !config.locale.getLanguage().equals(lang)) {
                    locale = new Locale(lang);
                    Locale.setDefault(locale);
                    config.locale = locale;

                    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                    resetScreen(this);
                }
                FlurryLog.userPressLanguage(lang);
                break;
            default:
                // Other items get the default handling; the two language items return true below.
                return super.onOptionsItemSelected(item);

        }

        return true;
    }



    /**
     * Relaunches the given activity with its own intent and no transition animation; a null
     * activity is ignored. The old instance is finished before the new one starts, and the pending
     * transition is cleared on both sides so the switch shows no animation.
     */
    public static void resetScreen(Activity activity) {
        if(activity != null) {
            Intent intent = activity.getIntent();
            activity.overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.finish();
            activity.overridePendingTransition(0, 0);
            activity.startActivity(intent);
        }
    }

    /**
     * Returns the installed versionName, or an empty string if the package lookup throws
     * NameNotFoundException.
     */
    public String getVersion(Context context){
        String ver = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            ver += pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return ver;
    }

    /**
     * Linear, case-insensitive search that returns on the first match; an empty array gives false.
     */
    public boolean inArray(String[] array, String value) {
        for(String s : array) {
            if(value.equalsIgnoreCase(s))
                return true;
        }
        return false;
    }

}
