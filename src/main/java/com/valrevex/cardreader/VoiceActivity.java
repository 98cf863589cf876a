/*
 * Turns speech into a card number and dials a recharge code with it. The mic button starts the
 * system recognizer in the chosen language, and the returned text is reduced to its digits, which
 * are either appended to the field or replace it. The recharge button fills the SIM operator's
 * USSD template from a bundled JSON file and places the call. Two toggle pairs act as radio
 * groups, one for language and one for entry mode.
 */
package com.valrevex.cardreader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.valrevex.cardreader.util.ConfigManager;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads a card number spoken in English or Arabic into the field, and dials the recharge code
 * with it as the offline recharge of RedeemActivity does.
 */
public class VoiceActivity extends BaseActivity {

    private static final int REQ_CODE_SPEECH_INPUT = 100;
    ToggleButton tb_speakEnglish, tb_speakArabic, tb_NumberByNumber, tb_block;
    EditText et_card_number;
    /**
     * Holds the last built USSD string between recharge calls; it starts empty.
     */
    String ussd = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tb_speakEnglish = (ToggleButton) findViewById(R.id.btn_speakenglish);
        tb_speakArabic = (ToggleButton) findViewById(R.id.btn_speakarabic);
        tb_NumberByNumber = (ToggleButton) findViewById(R.id.btn_speakseperate);
        tb_block = (ToggleButton) findViewById(R.id.btn_speakblock);
        et_card_number = (EditText) findViewById(R.id.et_card_number);
        radioPair(tb_speakEnglish, tb_speakArabic);
        radioPair(tb_NumberByNumber, tb_block);

        ((ImageButton) findViewById(R.id.btn_mic)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // Only the Arabic toggle is read; whenever it is off, the recognizer is asked for
                // US English.
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, tb_speakArabic.isChecked() ? "ar-SA" : "en-US");
                try {
                    startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
                } catch (ActivityNotFoundException e) {
                    // Thrown when no app on the device handles speech recognition.
                    Toast.makeText(VoiceActivity.this, getResources().getString(R.string.something_went_wrong_please_try_again), Toast.LENGTH_SHORT).show();
                }
            }
        });

        ((Button) findViewById(R.id.btn_recharge)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recharge();
            }
        });
    }

    /**
     * Makes two toggles exclusive in both directions. Checking English sets Arabic to false, and
     * Arabic's own callback then sets English to true; English is already true, so no further
     * event fires and the chain stops.
     */
    private void radioPair(final ToggleButton a, final ToggleButton b) {
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                (buttonView == a ? b : a).setChecked(!isChecked);
            }
        };
        a.setOnCheckedChangeListener(listener);
        b.setOnCheckedChangeListener(listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_SPEECH_INPUT && resultCode == RESULT_OK && data != null) {
            // Only the first transcript, the one the recognizer ranks most likely, is used.
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            StringBuilder digits = new StringBuilder();
            // Character.digit reads the Arabic-Indic digits as 0-9 too.
            for (char c : result.get(0).toCharArray()) {
                // Words, spaces and signs are dropped, so a transcript of "12 34 five" gives
                // "1234".
                if (Character.isDigit(c)) {
                    digits.append(Character.digit(c, 10));
                }
            }
            // Number-by-number mode adds each utterance to the end, so a long card number can be
            // spoken in chunks; block mode replaces the whole field.
            if (tb_NumberByNumber.isChecked()) {
                et_card_number.append(digits);
            } else {
                et_card_number.setText(digits);
            }
        }
    }

    public void recharge() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // In the demo environment the code comes from a stored preference instead of the SIM.
        String mccmnc = ConfigManager.instance().getSimMccMnc(this, prefs.getString("env", ""));
        try {
            // Every entry is checked, so when several match, the last one's template is used; if
            // none matches, ussd keeps its earlier value.
            for (Data d : new Gson().fromJson(new InputStreamReader(getAssets().open("country_properties.json"), "UTF-8"), USSDCommands.class).getData()) {
                if (mccmnc.equals(d.getMcc() + d.getMNC())) {
                    // Fills the template with the saved ID for the id placeholder, the typed
                    // digits for the voucher placeholder, and a single space for the card
                    // placeholder.
                    ussd = d.getUSSD().replace("{$id_number}", prefs.getString("ID", ""))
                            .replace("{$voucher_number}", et_card_number.getText()).replace("{$card_number}", " ");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i("v", " = " + ussd);
        // The # is percent-encoded because in a tel: URI a bare # would start a fragment and be
        // dropped from the dialed number; ACTION_CALL dials at once and needs the CALL_PHONE
        // permission.
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussd + Uri.encode("#"))));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
