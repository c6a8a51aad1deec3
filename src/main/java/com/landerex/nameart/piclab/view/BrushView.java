/*
 * Draws an erase brush overlay. A red ring is drawn offset pixels above the touch point, a small
 * blue dot sits on the finger itself, and the path traced so far is stroked in red. touchStart and
 * touchMove build that path with the same upward offset, so the path follows the ring rather than
 * the finger.
 */
package com.landerex.nameart.piclab.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the erase brush over the image: a ring of brushRadius drawn offset pixels above the finger
 * at (centerX, centerY), where the stroke lands, and the lasso path being drawn. Mode 0 (pan)
 * shows no brush, mode 1 (erase) shows it.
 */
public class BrushView extends View {

    public float brushRadius = 35;
    public float centerX;
    public float centerY;
    /**
     * The vertical gap between finger and brush, so the finger does not hide what it erases. 0
     * puts the ring under the finger.
     */
    public float offset;
    public Path path = new Path();
    private int mode = 1;
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(3);
        ring.setColor(Color.RED);
        dot.setColor(Color.BLUE);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void touchStart(float x, float y) {
        path.reset();
        // touchStart resets the path, so each new stroke drops the one before it.
        path.moveTo(x, y - offset);
    }

    public void touchMove(float x, float y) {
        path.lineTo(x, y - offset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mode == 0) {
            return;
        }
        // The ring is raised by offset to match the path points, while the dot marks the real
        // finger position.
        canvas.drawCircle(centerX, centerY - offset, brushRadius, ring);
        canvas.drawCircle(centerX, centerY, 8, dot);
        canvas.drawPath(path, ring);
    }
}
