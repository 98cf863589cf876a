/*
 * Formats a chart entry's Y value, read as seconds, into a zero-padded hours, minutes and seconds
 * label, and shows the entry's attached data as a call count. The two offsets place the marker
 * centered horizontally and just above the selected point.
 */
package com.valrevex.cardreader.Customization;

import android.content.Context;
import android.widget.TextView;

import com.valrevex.cardreader.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class CustomMarkerView extends MarkerView {


    /**
     * Field initializers run after the super constructor returns, so these lookups search the
     * views the superclass built from layoutResource.
     */
    private TextView tv_Duration = (TextView) findViewById(R.id.tv_duration);
    private TextView tv_operatorName =  (TextView) findViewById(R.id.tv_operatorName);
    private TextView tv_NumberOfCalls = (TextView) findViewById(R.id.tv_NumberOfCalls);


    public CustomMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        // Math.round yields an int, so each division truncates before the float store: Y = 3725.4
        // rounds to 3725, giving 3725 / 3600 = 1 hour, (3725 % 3600) / 60 = 2 minutes and 3725 %
        // 60 = 5 seconds, shown as 01h02m05s.
        float hours = Math.round(e.getY()) / 3600;
        float minutes = (Math.round(e.getY()) % 3600) / 60;
        float seconds = (Math.round(e.getY()) % 60);

        tv_Duration.setText(twoDigitString((int) hours) + "h" + twoDigitString((int) minutes) + "m" + twoDigitString((int) seconds) + "s");


        // Without data the call-count label keeps the text it showed for the previously
        // highlighted entry.
        if(e.getData() != null)
        {
            tv_NumberOfCalls.setText("" + e.getData() + " call(s)");
        }


    }
    /**
     * Pads values below ten with a leading zero: 7 gives 07, 0 gives 00, and 125 stays 125.
     */
    private String twoDigitString(Integer number) {

        if (number == 0) {
            return "00";
        }

        if (number / 10 == 0) {
            return "0" + number;
        }

        return String.valueOf(number);
    }

    @Override
    public int getXOffset(float xpos) {
        // this will center the marker-view horizontally
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        // this will cause the marker-view to be above the selected value
        return -getHeight();
    }
}
