// Stand-in for the tutorial-view library's TutorialIntentBuilder: the explicit intent that starts TutorialActivity with the walkthrough.
package com.ralberia.tutorialview.object;

import android.app.Activity;
import android.content.Intent;

import com.ralberia.tutorialview.TutorialActivity;

import java.util.ArrayList;

public class TutorialIntentBuilder {

    private final Intent intent;

    public TutorialIntentBuilder(Activity activity) {
        intent = new Intent(activity, TutorialActivity.class);
    }

    public void skipTutorialOnBackPressed(boolean skip) {
        intent.putExtra(TutorialActivity.EXTRA_SKIP_ON_BACK, skip);
    }

    public void setWalkThroughList(ArrayList<Tutorial> tutorials) {
        intent.putExtra(TutorialActivity.EXTRA_WALKTHROUGH, tutorials);
    }

    public Intent getIntent() {
        return intent;
    }
}
