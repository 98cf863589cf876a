// Stand-in for the tutorial-view library's TutorialActivity: shows each Tutorial in turn over the screen, "Got it" goes to the next.
package com.ralberia.tutorialview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralberia.tutorialview.object.Tutorial;

import java.util.ArrayList;

public class TutorialActivity extends Activity {

    public static final String EXTRA_WALKTHROUGH = "tutorial_walkthrough";
    public static final String EXTRA_SKIP_ON_BACK = "tutorial_skip_on_back";

    private ArrayList<Tutorial> tutorials;
    private boolean skipOnBack;
    private int step;
    private FrameLayout root;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        tutorials = (ArrayList<Tutorial>) getIntent().getSerializableExtra(EXTRA_WALKTHROUGH);
        skipOnBack = getIntent().getBooleanExtra(EXTRA_SKIP_ON_BACK, false);
        if (tutorials == null || tutorials.isEmpty()) {
            finish();
            return;
        }
        root = new FrameLayout(this);
        setContentView(root);
        root.post(new Runnable() {
            @Override
            public void run() {
                show(0);
            }
        });
    }

    private void show(int index) {
        step = index;
        Tutorial tutorial = tutorials.get(index);
        root.removeAllViews();
        root.setBackgroundColor(tutorial.getTutorialBackgroundColor());

        int[] origin = new int[2];
        root.getLocationOnScreen(origin);
        Rect place = tutorial.getSurroundedRectOnScreen();
        place.offset(-origin[0], -origin[1]);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

        View frame = new View(this);
        GradientDrawable outline = new GradientDrawable();
        outline.setStroke(pad / 2, tutorial.getTutorialTextColor());
        outline.setColor(Color.TRANSPARENT);
        frame.setBackground(outline);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(place.width() + 2 * pad, place.height() + 2 * pad);
        frameParams.leftMargin = place.left - pad;
        frameParams.topMargin = place.top - pad;
        root.addView(frame, frameParams);

        TextView text = new TextView(this);
        text.setText(tutorial.getTutorialText());
        text.setTextColor(tutorial.getTutorialTextColor());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, tutorial.getTutorialTextSize());
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        text.setPadding(2 * pad, 0, 2 * pad, 0);
        if (tutorial.getTutorialTextTypeFace() != null) {
            text.setTypeface(Typeface.createFromAsset(getAssets(), tutorial.getTutorialTextTypeFace()));
        }
        FrameLayout.LayoutParams textParams;
        if (tutorial.getTutorialInfoTextPosition() == Tutorial.INFO_ABOVE) {
            textParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            textParams.bottomMargin = root.getHeight() - place.top + 2 * pad;
        } else {
            textParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
            textParams.topMargin = place.bottom + 2 * pad;
        }
        root.addView(text, textParams);

        Button gotIt = new Button(this);
        gotIt.setText("Got it");
        gotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (step + 1 < tutorials.size()) {
                    show(step + 1);
                } else {
                    finish();
                }
            }
        });
        int gravity = tutorial.getTutorialGotItPosition() == Tutorial.GOT_IT_BOTTOM ? Gravity.BOTTOM : Gravity.TOP;
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity | Gravity.CENTER_HORIZONTAL);
        buttonParams.setMargins(pad, 3 * pad, pad, 3 * pad);
        root.addView(gotIt, buttonParams);

        root.setAlpha(0f);
        root.animate().alpha(1f).setDuration(tutorial.getAnimationDuration());
    }

    @Override
    public void onBackPressed() {
        if (skipOnBack || step == 0) {
            finish();
        } else {
            show(step - 1);
        }
    }
}
