/*
 * Shows two pairs of speech option toggles, one for language and one for number reading style.
 * onCreate stops NotificationService and wires each pair so that exactly one toggle stays on. It
 * then calls showTuturial, which waits about a second on the main thread before building a
 * two-step walkthrough. The walkthrough highlights the English toggle and then the
 * number-by-number toggle in a separate tutorial activity. The toggle states are not stored or
 * read anywhere in this class.
 */
package com.valrevex.cardreader;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.ralberia.tutorialview.object.Tutorial;
import com.ralberia.tutorialview.object.TutorialIntentBuilder;

import java.util.ArrayList;
import java.util.Random;

public class SpeakTutorialActivity extends BaseActivity{

    RelativeLayout rl_languages ;
    TextView tv_option1 , tv_option2 ;
    ToggleButton tb_speakEnglish,tb_speakArabic,tb_NumberByNumber,tb_block;
    NavigationView mNavigationView;
    private MaterialMenuDrawable materialMenu;
    private boolean isDrawerOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speak_tutorial);

        // Stop the notification service
        stopService(new Intent(this, NotificationService.class));

        rl_languages = (RelativeLayout)findViewById(R.id.rl_languages);
        tb_speakEnglish = (ToggleButton)findViewById(R.id.btn_speakenglish);
        tb_speakArabic = (ToggleButton)findViewById(R.id.btn_speakarabic);
        tb_NumberByNumber = (ToggleButton)findViewById(R.id.btn_speakseperate);
        tb_block = (ToggleButton)findViewById(R.id.btn_speakblock);

        // Each listener keeps exactly one toggle of its pair checked: checking one clears the
        // other, and unchecking one checks the other. setChecked calls a listener only when the
        // state really changes, so the calls stop after one round. For example, unchecking English
        // checks Arabic, and Arabic's listener then finds English already off and changes nothing.
        tb_speakEnglish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(tb_speakEnglish.isChecked()){
                    tb_speakArabic.setChecked(false);
                    tb_speakEnglish.setChecked(true);
                }else if (!tb_speakEnglish.isChecked()){
                    tb_speakEnglish.setChecked(false);
                    tb_speakArabic.setChecked(true);
                }
            }
        });
        tb_speakArabic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (tb_speakArabic.isChecked()){
                    tb_speakArabic.setChecked(true);
                    tb_speakEnglish.setChecked(false);
                }else if (!tb_speakArabic.isChecked()){
                    tb_speakEnglish.setChecked(true);
                    tb_speakArabic.setChecked(false);
                }
            }
        });

        // The number-by-number and block toggles follow the same pairing rule as the language
        // pair.
        tb_NumberByNumber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (tb_NumberByNumber.isChecked()){
                    tb_block.setChecked(false);
                    tb_NumberByNumber.setChecked(true);
                }else if(!tb_NumberByNumber.isChecked()){
                    tb_NumberByNumber.setChecked(false);
                    tb_block.setChecked(true);
                }
            }
        });

        tb_block.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (tb_block.isChecked()){
                    tb_block.setChecked(true);
                    tb_NumberByNumber.setChecked(false);
                }else if(!tb_block.isChecked()){
                    tb_NumberByNumber.setChecked(true);
                    tb_block.setChecked(false);
                }
            }
        });

        // The tutorial is started only after the toggles are found and wired, because its items
        // surround two of them.
        showTuturial();

    }


    public void showTuturial(){

        // A Handler created here in onCreate posts to the main looper, so the delayed runnable can
        // read views and start activities.
        Handler h = new Handler();

        // The runnable runs once, about 1000 ms after posting.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Create the tutorial items
                final Tutorial tut1 = new Tutorial();
                final Tutorial tut2 = new Tutorial();

                // The first item points at the English toggle and the second at the
                // number-by-number toggle. Both use white size-22 text, a random translucent
                // background and a 500 ms animation.
                tut1.setTutorialText(""+getResources().getString(R.string.tutorial_language_button));
                tut1.setViewToSurround(tb_speakEnglish);
                tut1.setTutorialTextSize(22);
                tut1.setTutorialTextColor(Color.argb(255, 255, 255, 255));
                tut1.setTutorialBackgroundColor(randomColor());
                tut1.setTutorialTextTypeFace("fonts/Roboto-Regular.ttf");
                tut1.setTutorialInfoTextPosition(3);
                tut1.setTutorialGotItPosition(1);
                tut1.setAnimationDuration(500);


                tut2.setTutorialText(""+getResources().getString(R.string.tutorial_number_button));
                tut2.setViewToSurround(tb_NumberByNumber);
                tut2.setTutorialBackgroundColor(randomColor());
                tut2.setTutorialTextColor(Color.argb(255,255,255,255));
                tut2.setTutorialTextSize(22);
                tut2.setTutorialTextTypeFace("fonts/Roboto-Regular.ttf");
                tut2.setTutorialInfoTextPosition(2);
                tut2.setTutorialGotItPosition(1);
                tut2.setAnimationDuration(500);


                // Both items go to the builder as one walkthrough list, and a back press skips the
                // whole tutorial.
                ArrayList<Tutorial> tutorials = new ArrayList<>();

                tutorials.add(tut1);
                tutorials.add(tut2);


                TutorialIntentBuilder builder = new TutorialIntentBuilder(SpeakTutorialActivity.this);

                builder.skipTutorialOnBackPressed(true);
                builder.setWalkThroughList(tutorials);


                SpeakTutorialActivity.this.startActivity(builder.getIntent());
                // Using the same animation resource for enter and exit replaces the default
                // transition into the tutorial screen.
                SpeakTutorialActivity.this.overridePendingTransition(R.anim.dummy, R.anim.dummy);
            }
        }, 1000);
    }

    /**
     * @return Random integer for the tutorial background color
     */
    private int randomColor()
    {
        // A new Random is made on each call. Alpha is fixed at 210 of 255 so the overlay is partly
        // see-through, and nextInt(256) gives each channel 0 to 255. For example, draws of 12, 200
        // and 7 give argb(210, 12, 200, 7).
        Random rnd = new Random();
        return Color.argb(210, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
    }


}
