// Stand-in for the tutorial-view library's Tutorial: one walkthrough step (text, colours, typeface and the screen place of the view it surrounds).
package com.ralberia.tutorialview.object;

import android.graphics.Rect;
import android.view.View;

import java.io.Serializable;

public class Tutorial implements Serializable {

    public static final int INFO_ABOVE = 2;
    public static final int GOT_IT_BOTTOM = 1;

    private String tutorialText;
    private int tutorialTextSize;
    private int tutorialTextColor;
    private int tutorialBackgroundColor;
    private String tutorialTextTypeFace;
    private int tutorialInfoTextPosition;
    private int tutorialGotItPosition;
    private int animationDuration;
    private int left, top, right, bottom;

    public void setViewToSurround(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        left = location[0];
        top = location[1];
        right = left + view.getWidth();
        bottom = top + view.getHeight();
    }

    public Rect getSurroundedRectOnScreen() {
        return new Rect(left, top, right, bottom);
    }

    public String getTutorialText() {
        return tutorialText;
    }

    public void setTutorialText(String tutorialText) {
        this.tutorialText = tutorialText;
    }

    public int getTutorialTextSize() {
        return tutorialTextSize;
    }

    public void setTutorialTextSize(int tutorialTextSize) {
        this.tutorialTextSize = tutorialTextSize;
    }

    public int getTutorialTextColor() {
        return tutorialTextColor;
    }

    public void setTutorialTextColor(int tutorialTextColor) {
        this.tutorialTextColor = tutorialTextColor;
    }

    public int getTutorialBackgroundColor() {
        return tutorialBackgroundColor;
    }

    public void setTutorialBackgroundColor(int tutorialBackgroundColor) {
        this.tutorialBackgroundColor = tutorialBackgroundColor;
    }

    public String getTutorialTextTypeFace() {
        return tutorialTextTypeFace;
    }

    public void setTutorialTextTypeFace(String tutorialTextTypeFace) {
        this.tutorialTextTypeFace = tutorialTextTypeFace;
    }

    /** 2 (INFO_ABOVE) puts the text above the surrounded view, any other value below it. */
    public int getTutorialInfoTextPosition() {
        return tutorialInfoTextPosition;
    }

    public void setTutorialInfoTextPosition(int tutorialInfoTextPosition) {
        this.tutorialInfoTextPosition = tutorialInfoTextPosition;
    }

    /** 1 (GOT_IT_BOTTOM) puts the "Got it" button at the bottom of the screen, any other value at the top. */
    public int getTutorialGotItPosition() {
        return tutorialGotItPosition;
    }

    public void setTutorialGotItPosition(int tutorialGotItPosition) {
        this.tutorialGotItPosition = tutorialGotItPosition;
    }

    public int getAnimationDuration() {
        return animationDuration;
    }

    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }
}
