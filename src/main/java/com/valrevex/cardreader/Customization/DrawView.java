/*
 * Overlay view that shades a list of rectangles in translucent grey and outlines one frame
 * rectangle in white, both supplied by its owner through setters.
 */
package com.valrevex.cardreader.Customization;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class DrawView extends View {

    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint();
    private Rect frameOfInterest;
    private ArrayList<Rect> maskedRegions;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 160 of 255 covers about 63%, so the content under the view stays visible through
        // the shaded parts.
        maskPaint.setColor(Color.argb(160, 60, 60, 60));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
    }

    /**
     * Neither setter calls invalidate, so a new rectangle appears only on the next draw pass; the
     * list is kept by reference, not copied.
     */
    public void setFrameOfInterest(Rect frameOfInterest) {
        this.frameOfInterest = frameOfInterest;
    }

    public void setMaskedRegions(ArrayList<Rect> maskedRegions) {
        this.maskedRegions = maskedRegions;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Masks are painted before the frame so the white outline stays on top where they overlap.
        if (maskedRegions != null)
            for (Rect region : maskedRegions)
                canvas.drawRect(region, maskPaint);
        if (frameOfInterest != null)
            canvas.drawRect(frameOfInterest, framePaint);
    }
}
