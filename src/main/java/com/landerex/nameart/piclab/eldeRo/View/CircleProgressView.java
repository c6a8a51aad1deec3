/*
 * Draws a circular indicator with a light grey full ring as the track and a green arc over it.
 * setProgress clamps the value and asks for a redraw, and onDraw sizes the stroke from the view's
 * smaller side on every pass.
 */
package com.landerex.nameart.piclab.eldeRo.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round download progress: a ring filled clockwise from the top, 0 to 100.
 */
public class CircleProgressView extends View {

    private int progress;
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setStyle(Paint.Style.STROKE);
        track.setColor(Color.LTGRAY);
        arc.setStyle(Paint.Style.STROKE);
        arc.setColor(0xFF2E7D32);
    }

    public void setProgress(int progress) {
        // Input outside 0..100 is clamped, so 130 draws a full ring and -5 draws nothing.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // On a 200x200 view the stroke is 25 and the box runs from 25 to 175. Half of each stroke
        // lies outside the box, so it stays inside the view.
        float stroke = Math.min(getWidth(), getHeight()) / 8f;
        track.setStrokeWidth(stroke);
        arc.setStrokeWidth(stroke);
        RectF box = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawOval(box, track);
        // The arc starts at -90 degrees, which is the top. Progress 40 sweeps 360 * 40 / 100 = 144
        // degrees clockwise.
        canvas.drawArc(box, -90, 360f * progress / 100f, false, arc);
    }
}
