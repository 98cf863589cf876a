// Stand-in for MPAndroidChart 3.0's MarkerView: a RelativeLayout that inflates the given layout into itself, shown by BarChart over a highlighted bar.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    public void refreshContent(Entry e, Highlight highlight) {
    }

    public int getXOffset(float xpos) {
        return 0;
    }

    public int getYOffset(float ypos) {
        return 0;
    }
}
