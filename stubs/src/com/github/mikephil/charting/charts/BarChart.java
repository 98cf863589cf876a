// Stand-in for MPAndroidChart 3.0's BarChart: draws one bar per entry of its data set and, on a tap or highlightValue, refreshes and shows the marker over that bar.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Draws only plain bars scaled from zero up to the largest y value. Unlike MPAndroidChart's
 * BarChart, it has no axes, legend, gridlines, zoom or animation.
 */
public class BarChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private MarkerView marker;
    private Highlight[] highlighted;
    private int highlightedIndex = -1;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        highlighted = null;
        highlightedIndex = -1;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public Highlight[] getHighlighted() {
        return highlighted;
    }

    /**
     * dataSetIndex is only stored in the Highlight, and the single data set is searched whatever
     * its value. MPAndroidChart instead clears the highlight when the index names no data set.
     */
    public void highlightValue(float x, int dataSetIndex) {
        highlighted = null;
        highlightedIndex = -1;
        BarDataSet set = data == null ? null : data.getDataSet();
        for (int i = 0; set != null && i < set.getEntryCount(); i++) {
            BarEntry e = set.getEntryForIndex(i);
            if (e.getX() == x) {
                Highlight h = new Highlight(e.getX(), e.getY(), dataSetIndex);
                highlighted = new Highlight[]{h};
                highlightedIndex = i;
                if (marker != null) {
                    marker.refreshContent(e, h);
                    marker.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && data != null && data.getDataSet().getEntryCount() > 0) {
            BarDataSet set = data.getDataSet();
            // A tap picks the equal-width slot under the finger rather than the nearest value. For
            // example, a width of 600 with 4 bars gives slots of 150, so x = 400 picks index 2.
            int i = (int) (event.getX() / barSlot());
            i = Math.max(0, Math.min(set.getEntryCount() - 1, i));
            highlightValue(set.getEntryForIndex(i).getX(), 0);
        }
        return true;
    }

    private float barSlot() {
        return (float) getWidth() / data.getDataSet().getEntryCount();
    }

    private float maxY() {
        float max = 0;
        BarDataSet set = data.getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            max = Math.max(max, set.getEntryForIndex(i).getY());
        }
        return max;
    }

    private float barTop(float y, float max) {
        return max > 0 ? getHeight() - getHeight() * y / max : getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet().getEntryCount() == 0) {
            return;
        }
        BarDataSet set = data.getDataSet();
        float slot = barSlot();
        float max = maxY();
        paint.setColor(set.getColor());
        for (int i = 0; i < set.getEntryCount(); i++) {
            float top = barTop(set.getEntryForIndex(i).getY(), max);
            canvas.drawRect(i * slot + slot * 0.1f, top, (i + 1) * slot - slot * 0.1f, getHeight(), paint);
        }
        if (marker != null && highlightedIndex >= 0 && highlightedIndex < set.getEntryCount()) {
            float cx = highlightedIndex * slot + slot / 2;
            float top = barTop(set.getEntryForIndex(highlightedIndex).getY(), max);
            canvas.save();
            float mx = Math.max(0, Math.min(getWidth() - marker.getWidth(), cx + marker.getXOffset(cx)));
            canvas.translate(mx, Math.max(0, top + marker.getYOffset(top)));
            marker.draw(canvas);
            canvas.restore();
        }
    }
}
