/*
 * Runs the registration screen. On creation it checks for a ready SIM whose MCC+MNC appears in the
 * country_properties.json asset, then fills in the country name, flag, operator name, logo and
 * phone number from the SIM or from the launching Intent's extras. For SIMs whose ISO is SA it
 * also shows an ID field and three plan toggles. A language spinner saves "ar" or "en" to the
 * default SharedPreferences and restarts the activity when the locale must change;
 * onConfigurationChanged then keeps that locale. The Next button validates the input, writes the
 * registration record into the same preferences, logs it through FlurryLog and hands over to
 * NavigationDrawerActivity.
 */
package com.valrevex.cardreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevex.cardreader.util.ConfigManager;
import com.valrevex.cardreader.util.FlurryLog;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import usage.logger.This;

/**
 * All state lives on this instance: onCreate creates the listeners, and they read and write the
 * view references, the SIM-derived strings and the plan choice below.
 */
public class RegistrationActivity extends AppCompatActivity {
    EditText et_Id, et_phonenumber;
    LinearLayout checkbox_layout;
    RadioButton tb_data, tb_voice, tb_voicedata;
    Button nextButton;
    Spinner select_language;
    /**
     * SimType is set only by the three toggle listeners, to "Data", "Voice" or "VoiceAndData", and
     * stays null until one of them is checked; it is saved only on the SA path of the Next
     * handler.
     */
    String operatorName,SimType;
    TextView spinner,tv_operatorName;
    ImageView img_flag,img_operatorName;
    /**
     * This is the default preferences file that the language handler and the Next button also
     * write to.
     */
    SharedPreferences preferences;
    /**
     * Set only when the language handler replaces the locale in this instance;
     * onConfigurationChanged reapplies it, and a newly created instance starts with null.
     */
    Locale locale;

    String mccmnc;
    String phonenb,iso;
    /**
     * Read from the "env" preference in onCreate. The value "demo" keeps the screen open without a
     * ready SIM, and env is passed to every getSimMccMnc call.
     */
    String env ="";

    /**
     * True only while the data-only toggle is the last one checked; it is stored under "isData"
     * only on the SA path.
     */
    Boolean isData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.activity_regsitration);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to "" when no environment has been stored, which behaves as non-demo.
        env = preferences.getString("env", "");

        //Get Items Id
        nextButton = findViewById(R.id.btn_register);
        et_Id = findViewById(R.id.et_id);
        et_phonenumber = findViewById(R.id.et_phone);
        img_operatorName = findViewById(R.id.img_operatorName);
        spinner = findViewById(R.id.tv_countryName);
        img_flag = findViewById(R.id.img_flag);
        tv_operatorName = findViewById(R.id.tv_operatorName);
        checkbox_layout = findViewById(R.id.checkbox_layout);
        select_language = findViewById(R.id.select_language);

        // These RadioButtons are not grouped by the code here; the listeners below make them
        // mutually exclusive by hand.
        tb_data = findViewById(R.id.toggleButton);
        tb_voice = findViewById(R.id.toggleButton2);
        tb_voicedata = findViewById(R.id.toggleButton3);

        //=====================================================

        // No ready SIM: warn and close, except in demo mode
        if (! isSimInserted()) {
            // The dialog does not block: onCreate keeps running and builds the rest of the screen
            // behind it. setCancelable(false) leaves OK as the only way out, and OK finishes the
            // activity unless env is "demo".
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.sim_alert))
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            if (!env.equals("demo")){
                                RegistrationActivity.this.finish();
                            }
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        } else if (! isSimSupported()) {
            // Reached only with a ready SIM whose MCC+MNC matches no asset entry. The unsupported
            // screen replaces this one, but the rest of onCreate still runs on the finishing
            // instance.
            Intent i = new Intent(this, NotsupportedActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }

        // The SIM's own ISO code decides whether the ID field and toggles are shown, whatever the
        // iso extra says. The Next handler later uses that visibility to choose the SA rules.
        if (ConfigManager.instance().getSimIso(this).equalsIgnoreCase("SA")){

            checkbox_layout.setVisibility(View.VISIBLE);
            et_Id.setVisibility(View.VISIBLE);

        }else{
            checkbox_layout.setVisibility(View.GONE);
            et_Id.setVisibility(View.GONE);

        }

        // Each toggle listener acts only when its own button becomes checked, then unchecks the
        // other two. Those setChecked(false) calls fire the other listeners, which do nothing
        // because their button is now unchecked, so no loop occurs.
        tb_data.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (tb_data.isChecked()) {
                    tb_voice.setChecked(false);
                    tb_voicedata.setChecked(false);
                    // Checking a button that is already checked changes nothing and fires no
                    // further callback.
                    tb_data.setChecked(true);
                    // Only this toggle sets isData true; the other two reset it, so the last
                    // toggle checked decides the stored value.
                    isData = true;
                    SimType = "Data";
                    FlurryLog.userPressDataOnly("true");
                }
            }
        });

        // Voice-only clears the other two toggles and marks the plan as not data-only.
        tb_voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (tb_voice.isChecked()) {
                    tb_voice.setChecked(true);
                    tb_data.setChecked(false);
                    tb_voicedata.setChecked(false);
                    isData = false;
                    SimType = "Voice";
                    FlurryLog.userPressVoiceOnly("true");
                }
            }
        });

        // Voice-and-data also counts as not data-only, so isData is false here too.
        tb_voicedata.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (tb_voicedata.isChecked()) {
                    tb_voicedata.setChecked(true);
                    tb_voice.setChecked(false);
                    tb_data.setChecked(false);
                    isData = false;
                    SimType = "VoiceAndData";
                    FlurryLog.userPressVoiceAndData("true");
                }
            }
        });


        // Adapter position 0 must be the Arabic entry and position 1 the English entry, because
        // the selection handler maps positions to "ar" and "en" by index alone.
        final String[] items = This.supported_languages;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1,
                items);
        select_language.setAdapter(adapter);

        //Onclick Language spinner
        select_language.post(new Runnable() {
            public void run() {

                select_language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // A position other than 0 or 1 falls through the switch and changes
                        // nothing.
                        switch (position) {

                            case 0:
                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RegistrationActivity.this);
                                Configuration config = RegistrationActivity.this.getBaseContext().getResources().getConfiguration();
                                SharedPreferences.Editor editor = settings.edit();
                                // apply() updates the in-memory preferences at once, so the
                                // getString just below already sees "ar" even though the disk
                                // write happens later.
                                editor.putString("lang", "ar");
                                editor.putInt("languagePosition", position);
                                editor.apply();

                                String lang = settings.getString("lang", "");

                                // Worked case: the config language is "en" and the user picks
                                // position 0. lang is "ar" and differs, so the locale is replaced
                                // and the activity restarts. The new instance restores position 0
                                // from the saved preference, finds the config already "ar", and
                                // does not restart again.
                                if (!"".equals(lang) && !config.locale.getLanguage().equals(lang))
                                {
                                    locale = new Locale(lang);
                                    Locale.setDefault(locale);
                                    config.locale = locale;
                                   // This changes the resources used for strings loaded from now
                                   // on; views already inflated keep their text, which is why the
                                   // activity is recreated right after.
                                   RegistrationActivity.this.getBaseContext().getResources().updateConfiguration(config,
                                           RegistrationActivity.this.getBaseContext().getResources().getDisplayMetrics());

                                    // resetScreen reuses this activity's Intent, so the
                                    // operatorName and iso extras survive the restart.
                                    resetScreen(RegistrationActivity.this);
                                }
                                // Logged on every selection, including one that leaves the locale
                                // as it was.
                                FlurryLog.userPressLanguage(lang);

                                break;

                            case 1:
                                SharedPreferences settings2 = PreferenceManager.getDefaultSharedPreferences(RegistrationActivity.this);
                                Configuration config2 = RegistrationActivity.this.getBaseContext().getResources().getConfiguration();
                                SharedPreferences.Editor editor2 = settings2.edit();
                                // Mirrors case 0 with "en"; the two cases differ only in the
                                // language code they store.
                                editor2.putString("lang", "en");
                                editor2.putInt("languagePosition", position);
                                editor2.apply();

                                String lang2 = settings2.getString("lang", "");

                                if (!"".equals(lang2) && !config2.locale.getLanguage().equals(lang2))
                                {
                                    locale = new Locale(lang2);
                                    Locale.setDefault(locale);
                                    config2.locale = locale;
                                    RegistrationActivity.this.getBaseContext().getResources().updateConfiguration(config2,
                                            RegistrationActivity.this.getBaseContext().getResources().getDisplayMetrics());
                                    resetScreen(RegistrationActivity.this);
                                }
                                FlurryLog.userPressLanguage(lang2);
                                break;

                        }


                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

        });


        // Restores the saved position, defaulting to 1 (English) when nothing is stored; this
        // makes a restarted instance show the language just chosen.
        select_language.setSelection(preferences.getInt("languagePosition", 1));



        // Reads the same default preferences through the application context. An empty lang, as
        // before any choice, selects the non-Arabic country names below.
        SharedPreferences sharedPreferencesLang = PreferenceManager.getDefaultSharedPreferences(CardReaderApplication.instance.getApplicationContext());
        // Both arrays must list countries in the same order, with indexes 0 to 6 matching the SA,
        // AE, KW, BH, JO, QA and LB branches below.
        final String[] countries = getResources().getStringArray(R.array.country_arrays);
        final String[] countries_arabic = getResources().getStringArray(R.array.country_arrays_ar);
        String lang = sharedPreferencesLang.getString("lang", "");

        // The operator name always comes from the SIM, whichever branch follows.
        tv_operatorName.setText(""+ ConfigManager.instance().getSimName(this));

        Log.i("lang", lang);


        Intent intent = getIntent();
        // The launching Intent must carry both "operatorName" and "iso" extras, since the equals
        // calls below need them non-null.
        operatorName = intent.getExtras().getString("operatorName");
        iso = intent.getExtras().getString("iso");

        // When both extras are empty, the SIM's own ISO code chooses the country; otherwise the
        // iso extra does.
        if (operatorName.equals("") && iso.equals("")) {


            if (lang.equals("ar")) {
                // The adapter is used only to fetch names by index through getItem and is never
                // attached to a view.
                final ArrayAdapter<String> adapter_state = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, countries_arabic);

               // The matching ignores case. An ISO outside the seven handled codes leaves the
               // country text and flag as the layout defines them.
               if (ConfigManager.instance().getSimIso(this).equalsIgnoreCase("SA")) {
                    spinner.setText("" + adapter_state.getItem(0)); //for spinner txt
                    img_flag.setImageResource(R.drawable.flag_sa);

                } else if (ConfigManager.instance().getSimIso(this).equalsIgnoreCase("AE")) {
                    spinner.setText(adapter_state.getItem(1)); //for spinner txt
                    img_flag.setImageResource(R.drawable.flag_ae);


                } else if (ConfigManager.instance().getSimIso(this).equalsIgnoreCase("KW")) {
                    spinner.setText(adapter_state.getItem(2)); //for spinner txt
                    img_flag.setImageResource(R.drawable.flag_kw);


                } else if (ConfigManager.instance().getSimIso(this).equalsIgnoreCase("BH")) {
                    spinner.setText(adapter_state.getItem(3)); //for spinner txt
                    img_flag.setImageResource(R.drawable.flag_bh);


                } else if (ConfigManager.instance().getSimIso(this).equalsIgnoreCase("JO")) {
                    spinner.setText(adapter_state.getItem(4)); //for spinner txt
                    img_flag.setImageResource(R.drawable.flag_jo);


                } else if (ConfigManager.instance().getSimIso(this).equalsIgnoreCase("QA")) {
                    spinner.setText(adapter_state.getItem(5)); //for spinner txt
                    img_flag.setImageResource(R.drawable.flag_qa);


                } else if (ConfigManager.instance().getSimIso(this).equalsIgnoreCase("LB")) {
                    spinner.setText(adapter_state.getItem(6)); //for spinner txt
                    img_flag.setImageResource(R.drawable.flag_lb);


                }


            } else {
                final ArrayAdapter<String> adapter_state = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, countries);

                if (ConfigManager.instance().getSimIso(this).equalsIgnoreCase("SA")) {
                    spinner.setText("" + adapter_state.getItem(0)); //for spinner txt
                    img_flag.setImageResource(R.drawable.flag_sa);

                } else if (ConfigManager.instance().getSimIso(this).equalsIgnoreCase("AE")) {
                    spinner.setText(adapter_state.getItem(1)); //for spinner txt
                    img_flag.setImageResource(R.drawable.flag_ae);

                } else if (ConfigManager.instance().getSimIso(this).equalsIgnoreCase("KW")) {
                    spinner.setText(adapter_state.getItem(2)); //for spinner txt
                    img_flag.setImageResource(R.drawable.flag_kw);

                } else if (ConfigManager.instance().getSimIso(this).equalsIgnoreCase("BH")) {
                    spinner.setText(adapter_state.getItem(3)); //for spinner txt
                    img_flag.setImageResource(R.drawable.flag_bh);

                } else if (ConfigManager.instance().getSimIso(this).equalsIgnoreCase("JO")) {
                    spinner.setText(adapter_state.getItem(4)); //for spinner txt
                    img_flag.setImageResource(R.drawable.flag_jo);

                } else if (ConfigManager.instance().getSimIso(this).equalsIgnoreCase("QA")) {
                    spinner.setText(adapter_state.getItem(5)); //for spinner txt
                    img_flag.setImageResource(R.drawable.flag_qa);

                } else if (ConfigManager.instance().getSimIso(this).equalsIgnoreCase("LB")) {
                    spinner.setText(adapter_state.getItem(6)); //for spinner txt
                    img_flag.setImageResource(R.drawable.flag_lb);

                }
            }



            // Stays null when no pattern matches, so the logo view keeps its layout default.
            Drawable imgOperatorLogo = null;

            // An empty MCC+MNC skips the logo lookup entirely.
            if (!ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).equals("")) {

                // Tests run in order with contains(), so the first substring match wins, and
                // getSimMccMnc is called again for each test. A few patterns are words rather than
                // digits and match only if the returned string holds that text. Each match passes
                // a drawable name to getDrawable(String).
                if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("42004")) {
                    imgOperatorLogo =  getDrawable("zain");

                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("42007")) {
                    imgOperatorLogo =  getDrawable("zain");

                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("42003")) {
                    imgOperatorLogo =  getDrawable("mobily");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("42001")) {
                    imgOperatorLogo =  getDrawable("stc");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("42005")) {
                    imgOperatorLogo =  getDrawable("virgin");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41902")) {
                    imgOperatorLogo =  getDrawable("zain");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41903")) {
                    imgOperatorLogo =  getDrawable("wataniya");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41904")) {
                    imgOperatorLogo =  getDrawable("viva");

                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41601")) {
                    imgOperatorLogo =  getDrawable("zain");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41602")) {
                    imgOperatorLogo =  getDrawable("xpress");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41603")) {
                    imgOperatorLogo =  getDrawable("umniah");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41677")) {
                    imgOperatorLogo =  getDrawable("orange");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41539")) {
                    imgOperatorLogo =  getDrawable("touch");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41538")) {
                    imgOperatorLogo =  getDrawable("touch");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41537")) {
                    imgOperatorLogo =  getDrawable("touch");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41536")) {
                    imgOperatorLogo =  getDrawable("touch");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41503")) {
                    imgOperatorLogo =  getDrawable("touch");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41535")) {
                    imgOperatorLogo =  getDrawable("alfa");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41533")) {
                    imgOperatorLogo =  getDrawable("alfa");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41532")) {
                    imgOperatorLogo =  getDrawable("alfa");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41534")) {
                    imgOperatorLogo =  getDrawable("alfa");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41501")) {
                    imgOperatorLogo =  getDrawable("alfa");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("42402")) {
                    imgOperatorLogo =  getDrawable("etisalat");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("43002")) {
                    imgOperatorLogo =  getDrawable("etisalat");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("43102")) {
                    imgOperatorLogo =  getDrawable("etisalat");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("asiacell")) {
                    imgOperatorLogo =  getDrawable("asiacell");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("batelco")) {
                    imgOperatorLogo =  getDrawable("batelco");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("42403")) {
                    imgOperatorLogo =  getDrawable("du");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("korek")) {
                    imgOperatorLogo =  getDrawable("korek");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("mobinil")) {
                    imgOperatorLogo =  getDrawable("mobinil");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("mobitel")) {
                    imgOperatorLogo =  getDrawable("mobitel");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("nawras")) {
                    imgOperatorLogo =  getDrawable("nawras");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("omantel")) {
                    imgOperatorLogo =  getDrawable("omantel");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("ooredo")) {
                    imgOperatorLogo =  getDrawable("ooredo");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("42702")) {
                    imgOperatorLogo =  getDrawable("vodafone");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("42701")) {
                    imgOperatorLogo =  getDrawable("qtel");


                }

                // Only a logo that was found replaces the image.
                if (imgOperatorLogo!=null) {
                    img_operatorName.setImageDrawable(imgOperatorLogo);
                }
            }

            // String concatenation turns whatever getSimPhoneNumber returns, null included, into
            // text for the field.
            et_phonenumber.setText("" + ConfigManager.instance().getSimPhoneNumber(this));


        } else {

            // Same country lookup as above, but keyed on the iso extra. The operator logo and
            // phone number still come from the SIM.
            if (lang.equals("ar")) {
                final ArrayAdapter<String> adapter_state = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, countries_arabic);

                if (iso.equalsIgnoreCase("SA")) {
                    spinner.setText("" + adapter_state.getItem(0)); //for spinner txt
                    img_flag.setImageResource(R.drawable.flag_sa);

                } else if (iso.equalsIgnoreCase("AE")) {
                    spinner.setText(adapter_state.getItem(1)); //for spinner txt
                    img_flag.setImageResource(R.drawable.flag_ae);


                } else if (iso.equalsIgnoreCase("KW")) {
                    spinner.setText(adapter_state.getItem(2)); //for spinner txt
                    img_flag.setImageResource(R.drawable.flag_kw);


                } else if (iso.equalsIgnoreCase("BH")) {
                    spinner.setText(adapter_state.getItem(3)); //for spinner txt
                    img_flag.setImageResource(R.drawable.flag_bh);


                } else if (iso.equalsIgnoreCase("JO")) {
                    spinner.setText(adapter_state.getItem(4)); //for spinner txt
                    img_flag.setImageResource(R.drawable.flag_jo);


                } else if (iso.equalsIgnoreCase("QA")) {
                    spinner.setText(adapter_state.getItem(5)); //for spinner txt
                    img_flag.setImageResource(R.drawable.flag_qa);


                } else if (iso.equalsIgnoreCase("LB")) {
                    spinner.setText(adapter_state.getItem(6)); //for spinner txt
                    img_flag.setImageResource(R.drawable.flag_lb);


                }


            } else {
                final ArrayAdapter<String> adapter_state = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, countries);

                if (iso.equalsIgnoreCase("SA")) {
                    spinner.setText("" + adapter_state.getItem(0)); //for spinner txt
                    img_flag.setImageResource(R.drawable.flag_sa);

                } else if (iso.equalsIgnoreCase("AE")) {
                    spinner.setText(adapter_state.getItem(1)); //for spinner txt
                    img_flag.setImageResource(R.drawable.flag_ae);

                } else if (iso.equalsIgnoreCase("KW")) {
                    spinner.setText(adapter_state.getItem(2)); //for spinner txt
                    img_flag.setImageResource(R.drawable.flag_kw);

                } else if (iso.equalsIgnoreCase("BH")) {
                    spinner.setText(adapter_state.getItem(3)); //for spinner txt
                    img_flag.setImageResource(R.drawable.flag_bh);

                } else if (iso.equalsIgnoreCase("JO")) {
                    spinner.setText(adapter_state.getItem(4)); //for spinner txt
                    img_flag.setImageResource(R.drawable.flag_jo);

                } else if (iso.equalsIgnoreCase("QA")) {
                    spinner.setText(adapter_state.getItem(5)); //for spinner txt
                    img_flag.setImageResource(R.drawable.flag_qa);

                } else if (iso.equalsIgnoreCase("LB")) {
                    spinner.setText(adapter_state.getItem(6)); //for spinner txt
                    img_flag.setImageResource(R.drawable.flag_lb);

                }
            }



            Drawable imgOperatorLogo = null;

            // Same mapping as the logo chain in the first branch, so a change to the mapping has
            // to be made in both places.
            if ( !ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).equals("") ) {

                if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("42004")) {
                    imgOperatorLogo =  getDrawable("zain");

                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("42007")) {
                    imgOperatorLogo =  getDrawable("zain");

                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("42003")) {
                    imgOperatorLogo =  getDrawable("mobily");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("42001")) {
                    imgOperatorLogo =  getDrawable("stc");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("42005")) {
                    imgOperatorLogo =  getDrawable("virgin");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41902")) {
                    imgOperatorLogo =  getDrawable("zain");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41903")) {
                    imgOperatorLogo =  getDrawable("wataniya");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41904")) {
                    imgOperatorLogo =  getDrawable("viva");

                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41601")) {
                    imgOperatorLogo =  getDrawable("zain");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41602")) {
                    imgOperatorLogo =  getDrawable("xpress");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41603")) {
                    imgOperatorLogo =  getDrawable("umniah");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41677")) {
                    imgOperatorLogo =  getDrawable("orange");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41539")) {
                    imgOperatorLogo =  getDrawable("touch");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41538")) {
                    imgOperatorLogo =  getDrawable("touch");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41537")) {
                    imgOperatorLogo =  getDrawable("touch");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41536")) {
                    imgOperatorLogo =  getDrawable("touch");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41503")) {
                    imgOperatorLogo =  getDrawable("touch");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41535")) {
                    imgOperatorLogo =  getDrawable("alfa");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41533")) {
                    imgOperatorLogo =  getDrawable("alfa");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41532")) {
                    imgOperatorLogo =  getDrawable("alfa");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41534")) {
                    imgOperatorLogo =  getDrawable("alfa");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("41501")) {
                    imgOperatorLogo =  getDrawable("alfa");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("42402")) {
                    imgOperatorLogo =  getDrawable("etisalat");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("43002")) {
                    imgOperatorLogo =  getDrawable("etisalat");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("43102")) {
                    imgOperatorLogo =  getDrawable("etisalat");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("asiacell")) {
                    imgOperatorLogo =  getDrawable("asiacell");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("batelco")) {
                    imgOperatorLogo =  getDrawable("batelco");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("42403")) {
                    imgOperatorLogo =  getDrawable("du");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("korek")) {
                    imgOperatorLogo =  getDrawable("korek");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("mobinil")) {
                    imgOperatorLogo =  getDrawable("mobinil");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("mobitel")) {
                    imgOperatorLogo =  getDrawable("mobitel");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("nawras")) {
                    imgOperatorLogo =  getDrawable("nawras");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("omantel")) {
                    imgOperatorLogo =  getDrawable("omantel");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("ooredo")) {
                    imgOperatorLogo =  getDrawable("ooredo");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("42702")) {
                    imgOperatorLogo =  getDrawable("vodafone");


                } else if (ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env).contains("42701")) {
                    imgOperatorLogo =  getDrawable("qtel");

                }

                if (imgOperatorLogo!=null) {
                    img_operatorName.setImageDrawable(imgOperatorLogo);
                }
            }

            // The SIM number is used here too, regardless of the iso extra.
            et_phonenumber.setText("" + ConfigManager.instance().getSimPhoneNumber(this));

        }

//===Next Button Click======
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The number is saved before any validation, so a rejected entry stays in
                // preferences.
                phonenb = et_phonenumber.getText().toString();
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(RegistrationActivity.this);
                SharedPreferences.Editor phoneedit = sharedPreferences.edit();
                phoneedit.putString("phonenumber", phonenb);
                phoneedit.apply();

                // Only numbers of 8 or more characters are logged as typed.
                if (phonenb.length() >= 8) {
                    FlurryLog.userPressPhoneNumberField(phonenb);
                }

            //===================SAUDI =============================
                if (checkbox_layout.getVisibility() == View.VISIBLE) {

                    // The checks run in order: a plan toggle first, then an ID of exactly 10
                    // characters, then the phone number. The first failure shows its message and
                    // stops.
                    if (!tb_voice.isChecked() && !tb_data.isChecked() && !tb_voicedata.isChecked()) {
                        Toast.makeText(RegistrationActivity.this, getResources().getString(R.string.data_or_voice), Toast.LENGTH_SHORT).show();

                    } else if (et_Id.getText().toString().length() == 10) {
                        // Length is the only ID test, so any ten characters pass.
                        FlurryLog.userPressIqamaField(et_Id.getText().toString());

                        SharedPreferences Sim = PreferenceManager.getDefaultSharedPreferences(RegistrationActivity.this);
                        SharedPreferences.Editor edit = Sim.edit();
                        // SimType is written before the phone check, so it is kept even if the
                        // number is then rejected.
                        edit.putString("SimType", SimType);
                        edit.apply();


                        // An empty number or one of 8 or more characters passes: "" passes,
                        // "1234567" (7 characters) is rejected, and "12345678" passes.
                        if (phonenb.length() < 8 && phonenb.length() != 0) {
                            Toast.makeText(getApplicationContext(), "" + getResources().getString(R.string.invalid_number), Toast.LENGTH_LONG).show();

                            }

                        else {

                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RegistrationActivity.this);
                            SharedPreferences.Editor editor = preferences.edit();
                            // The record combines user input with SIM, device and camera values
                            // read at this moment; isRegistered "yes" marks registration as
                            // complete.
                            editor.putString("ID", "" + et_Id.getText().toString());
                            editor.putString("imsi", "" + ConfigManager.instance().getSimIMSI(RegistrationActivity.this));
                            editor.putString("imei_main", "" + ConfigManager.instance().getDeviceId(RegistrationActivity.this));
                            editor.putString("imei_dual", "" + ConfigManager.instance().getMultiSimsImei(RegistrationActivity.this));
                            editor.putString("phonenumber", "" + phonenb);
                            editor.putString("autofocus_supported", "" + isAutoFocusSupported());
                            // Stored as the largest rear-camera JPEG size, such as "4000x3000", or
                            // as "none".
                            editor.putString("resolution", "" + getCameraResolution());
                            editor.putString("mccmnc", "" + ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env));
                            editor.putString("isRegistered", "yes");
                            // isData is stored only on this path; the non-SA path leaves any
                            // earlier value in place.
                            editor.putBoolean("isData", isData);



                            Log.i("isData"," = "+isData);

                            editor.apply();

                            //===Flurry Log======
                            FlurryLog.userRegister(ConfigManager.instance().getSimIMSI(RegistrationActivity.this),
                                    ConfigManager.instance().getSimName(RegistrationActivity.this),
                                    ConfigManager.instance().getSimIso(RegistrationActivity.this),
                                    et_Id.getText().toString(),
                                    et_phonenumber.getText().toString(),
                                    ""+isData);


                            // finish() only schedules the close, so the rest of this block still
                            // runs. The same editor is reused after apply() to add
                            // isFromRegistration, which a second apply() writes.
                            RegistrationActivity.this.finish();
                            Intent navIntent = new Intent(RegistrationActivity.this, NavigationDrawerActivity.class);
                            editor.putBoolean("isFromRegistration",true).apply();
                            startActivity(navIntent);


                        }

                    } else {
                        // Reached when a toggle is checked but the ID is not exactly 10 characters
                        // long.
                        Toast.makeText(RegistrationActivity.this, ""+getResources().getString(R.string.invalid_id), Toast.LENGTH_LONG).show();
                        FlurryLog.userInvalidID(et_Id.getText().toString());

                    }

                }else{ //====NON-Saudi===================


                    // Same phone rule as the SA path; no ID, SimType or isData is written on this
                    // path.
                    if (phonenb.length() < 8 && phonenb.length() != 0) {
                        Toast.makeText(getApplicationContext(), "" + getResources().getString(R.string.invalid_number), Toast.LENGTH_LONG).show();

                    } else {

                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RegistrationActivity.this);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("imsi", "" + ConfigManager.instance().getSimIMSI(RegistrationActivity.this));
                        editor.putString("imei_main", "" + ConfigManager.instance().getDeviceId(RegistrationActivity.this));
                        editor.putString("imei_dual", "" + ConfigManager.instance().getMultiSimsImei(RegistrationActivity.this));

                        editor.putString("phonenumber", "" + phonenb);
                        editor.putString("autofocus_supported", "" + isAutoFocusSupported());
                        editor.putString("resolution", "" + getCameraResolution());
                        editor.putString("mccmnc", "" + ConfigManager.instance().getSimMccMnc(RegistrationActivity.this,env));

                        editor.putString("isRegistered", "yes");

                        // These values are written together in one apply(), after the phone check
                        // has passed.
                        editor.apply();

                        //===Flurry Log======
                        FlurryLog.userRegister(ConfigManager.instance().getSimIMSI(RegistrationActivity.this),
                                ConfigManager.instance().getSimName(RegistrationActivity.this),
                                ConfigManager.instance().getSimIso(RegistrationActivity.this),
                                et_Id.getText().toString(),
                                et_phonenumber.getText().toString(),
                                ""+isData);


                        // As on the SA path, the activity finishes first and the navigation screen
                        // is started afterwards with the isFromRegistration flag applied.
                        RegistrationActivity.this.finish();
                        Intent navIntent = new Intent(RegistrationActivity.this, NavigationDrawerActivity.class);
                        editor.putBoolean("isFromRegistration", true).apply();
                        startActivity(navIntent);


                    }

                }

            }


        });

    }





    @Override
    protected void onStart() {
        super.onStart();
        // init runs before each session opens. onStop ends the session, so Flurry sessions follow
        // the activity's visible lifetime.
        FlurryAgent.init(this, FlurryLog.APP_KEY);
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        // These calls ask for finalization and garbage collection before the base teardown; the
        // runtime treats them as hints.
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    //==================================
    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // locale is non-null only after this instance changed language, so incoming configurations
        // otherwise pass through unchanged. When it is set, it overrides the incoming locale so
        // the user's choice is kept.
        if(locale != null)
        {
            newConfig.locale = locale;
            Locale.setDefault(locale);
            getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * Restarts the given activity with its own Intent, so the extras are kept. The zero
     * transitions and FLAG_ACTIVITY_NO_ANIMATION make the swap show no animation, and a null
     * activity does nothing.
     */
    public static void resetScreen(final Activity activity) {
        if (activity != null) {
            final Intent intent = activity.getIntent();
            activity.overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.finish();
            activity.overridePendingTransition(0, 0);
            activity.startActivity(intent);
        }
    }


    //======Load Json fromAsset=========================
    public String loadJSONFromAsset() {
        // Reads the whole country_properties.json asset into one buffer sized by available() and
        // decodes it as UTF-8. On an IOException it prints the stack trace and returns null.
        String json = null;
        try {

            InputStream is = getAssets().open("country_properties.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }


    // check if device support auto focus
    public boolean isAutoFocusSupported() {
        // True only when the device reports both a camera and autofocus; the caller stores it as
        // the text "true" or "false".
        PackageManager packageManager = getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) &&
                packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
    }


    public Boolean isSimInserted() {
        // Only SIM_STATE_READY counts; absent, PIN-locked or otherwise not-ready SIMs all give
        // false.
        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telMgr.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return false;
        } else {
            return true;
        }

    }

    public String searchMCCMNC(String MCC,String MNC){

        JSONObject obj = null;
        try {
            // Parses the same asset that isSimSupported reads, then takes its top-level "formules"
            // array.
            obj = new JSONObject(loadJSONFromAsset());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // get JSONArray from JSONObject
        JSONArray m_jArry = null;
        try {
            m_jArry = obj.getJSONArray("formules");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<HashMap<String, String>> formList = new ArrayList<HashMap<String, String>>();

        // Each element's "network" and "country" strings become a two-key map in formList; an
        // element missing either field is reported and skipped.
        for(int i=0; i < m_jArry.length();i++)
        {
            try {
                JSONObject jo_inside = m_jArry.getJSONObject(i);
                String formula_value = jo_inside.getString("network");
                String url_value = jo_inside.getString("country");


                //Add your values in your `ArrayList` as below:
                HashMap<String, String> m_li;
                m_li = new HashMap<String, String>();
                m_li.put("network", formula_value);
                m_li.put("country", url_value);

                formList.add(m_li);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return "";
    }

    public boolean isSimSupported() {

        Gson gson = new Gson();

        // Gson maps the asset onto USSDCommands, whose Data entries are then compared with the SIM
        // one by one.
        USSDCommands obj = gson.fromJson(loadJSONFromAsset(), USSDCommands.class);

        ArrayList<Data> d = obj.getData();

        for (int i = 0; i < d.size(); i++) {
            // Each entry's code joins MCC then MNC as text: "123" and "45" give "12345", which
            // must equal the SIM's value exactly. This is an equality test, unlike the substring
            // tests in the logo chain.
            String MCCMNC = d.get(i).getMcc() + d.get(i).getMNC();

            if (ConfigManager.instance().getSimMccMnc(this,env).equals(MCCMNC)) {
                return true;
            }

        }
        // No list entries, or no equal entry, means the SIM is unsupported.
        return false;
    }

    public String getCameraResolution(){

        CameraManager manager;
        // Camera2 needs API 21, so older devices report "none".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            try {

                for (String cameraId : manager.getCameraIdList()) {
                    CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);

                    // Front-facing cameras are skipped. The first other camera in getCameraIdList
                    // order decides the result, and later cameras are not examined.
                    if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT){
                        continue;
                    }else{
                        // Collections.max with ConfigManager.CompareSizesByArea picks the chosen
                        // JPEG output size. The concatenation below uses Size.toString, which
                        // gives text such as "4000x3000".
                        Size largest = Collections.max(
                                Arrays.asList(characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(ImageFormat.JPEG)),
                                new ConfigManager.CompareSizesByArea());

                        return ""+largest;

                    }
                }

            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
        // Also returned when every camera faces front or when camera access throws.
        return "none";
    }

    public Drawable getDrawable(String name){
        // getIdentifier returns 0 for an unknown name, and ResourcesCompat.getDrawable then throws
        // Resources.NotFoundException, so every name passed in must match a drawable resource in
        // this package.
        int resourceId = this.getResources().getIdentifier(name, "drawable", this.getPackageName());
        return ResourcesCompat.getDrawable(getResources(), resourceId, getTheme());
    }



}
