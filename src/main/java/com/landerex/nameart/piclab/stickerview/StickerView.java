/*
 * Keeps an ordered list of DrawableStickers, each placed by its own matrix, and draws them in list
 * order so later ones sit on top. The selected sticker gets an outline and a red delete dot at its
 * first corner. A touch picks the topmost sticker under the finger, and after that only that
 * sticker's matrix changes: one finger translates it, two fingers scale and rotate it around their
 * midpoint. The last position, span and angle are kept between events, so each move applies only
 * the change since the event before. Selections and removals are reported through TouchInterface.
 */
package com.landerex.nameart.piclab.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.artapp.base.main.sticker.Sticker;

import java.util.ArrayList;
import java.util.List;

import app.sticker.DrawableSticker;

/**
 * Canvas-sized layer that draws image stickers. A touch on a sticker selects it (border and a
 * delete corner) and drags it; two fingers scale and rotate it. Touches beside every sticker
 * pass through to the views below.
 */
public class StickerView extends FrameLayout {
    /**
     * Drawing order is list order; hit testing walks the list backwards, so the sticker drawn last
     * wins a touch.
     */
    public final List<DrawableSticker> stickers = new ArrayList<>();
    /**
     * Null means nothing is selected; onDraw then skips the outline and onTouchEvent ignores
     * moves.
     */
    public DrawableSticker selected;
    public TouchInterface touchInterface;
    /**
     * False freezes the stickers: touches pass through.
     */
    public boolean editable = true;
    /**
     * State carried from one touch event to the next: the last one-finger point, plus the
     * two-finger distance and angle in degrees.
     */
    public float lastX, lastY, lastSpan, lastAngle;
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * About 12 dp, converted to pixels once. It is both the delete dot's drawn radius and its tap
     * radius.
     */
    public final float deleteRadius;

    public interface TouchInterface {
        void onStickerTouched(Sticker sticker);

        void onLayerRemoved(String filePath);
    }

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default, and the stickers would never be painted without
        // this.
        setWillNotDraw(false);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3);
        deleteRadius = 12 * getResources().getDisplayMetrics().density;
    }

    public void setOnTouchInterface(TouchInterface touchInterface) {
        this.touchInterface = touchInterface;
    }

    public void setSticker(DrawableSticker sticker, int x, int y) {
        // setTranslate replaces whatever the matrix held, so the sticker starts at (x, y) with no
        // scale or rotation.
        sticker.matrix.setTranslate(x, y);
        stickers.add(sticker);
        invalidate();
    }

    public void clearSelection() {
        selected = null;
        invalidate();
    }

    public void hideControls() {
        clearSelection();
    }

    public void clearStickers() {
        stickers.clear();
        clearSelection();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        if (!editable) {
            clearSelection();
        }
    }

    /**
     * Corners of a sticker in view coordinates: left-top, right-top, right-bottom, left-bottom.
     */
    public float[] corners(Sticker sticker) {
        // The sticker's own rectangle before its matrix is applied, as x,y pairs in the order the
        // method comment gives.
        float[] points = {0, 0, sticker.getWidth(), 0, sticker.getWidth(), sticker.getHeight(), 0, sticker.getHeight()};
        sticker.matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (DrawableSticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (selected != null) {
            float[] c = corners(selected);
            for (int i = 0; i < 8; i += 2) {
                // The modulo wraps the last side back to the first corner, so four lines close the
                // outline.
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], borderPaint);
            }
            // The same Paint draws the lines and the dot. It is switched to a red fill here and
            // set back to white stroke afterwards.
            borderPaint.setStyle(Paint.Style.FILL);
            borderPaint.setColor(Color.RED);
            canvas.drawCircle(c[0], c[1], deleteRadius, borderPaint);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStyle(Paint.Style.STROKE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down event means no later events of that gesture arrive, so the
        // touch goes to the views below.
        if (!editable) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX(), y = event.getY();
                if (selected != null) {
                    float[] c = corners(selected);
                    // A tap within deleteRadius of the first mapped corner (left-top) removes the
                    // selected sticker before any hit test runs.
                    if (Math.hypot(x - c[0], y - c[1]) <= deleteRadius) {
                        stickers.remove(selected);
                        // The label is read while selected still points at the removed sticker;
                        // clearSelection would null it.
                        String label = selected.getLabel();
                        clearSelection();
                        if (touchInterface != null) {
                            touchInterface.onLayerRemoved(label);
                        }
                        return true;
                    }
                }
                selected = null;
                // Runs from the end of the list and stops at the first hit, which is the sticker
                // drawn on top.
                for (int i = stickers.size() - 1; i >= 0 && selected == null; i--) {
                    if (stickers.get(i).contains(x, y)) {
                        selected = stickers.get(i);
                    }
                }
                invalidate();
                if (selected == null) {
                    // A miss still redraws to drop the old outline, then declines the gesture so
                    // it passes through.
                    return false;
                }
                if (touchInterface != null) {
                    touchInterface.onStickerTouched(selected);
                }
                // The drag baseline is set to the down point, so the first move translates by the
                // distance from there.
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger sets the baseline; a third finger leaves span and angle
                // tied to pointers 0 and 1.
                if (event.getPointerCount() == 2) {
                    lastSpan = span(event);
                    lastAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selected == null) {
                    return false;
                }
                if (event.getPointerCount() >= 2) {
                    float midX = (event.getX(0) + event.getX(1)) / 2, midY = (event.getY(0) + event.getY(1)) / 2;
                    float span = span(event), angle = angle(event);
                    // The guard stops a division by zero when both fingers touch the same spot. A
                    // span going from 100 to 150 scales by 1.5 around the midpoint.
                    if (lastSpan > 0) {
                        selected.matrix.postScale(span / lastSpan, span / lastSpan, midX, midY);
                    }
                    // Crossing the ±180 boundary, say from 179 to -179, gives a delta of -358,
                    // which looks the same as +2 degrees.
                    selected.matrix.postRotate(angle - lastAngle, midX, midY);
                    lastSpan = span;
                    lastAngle = angle;
                } else {
                    // post operations apply in view coordinates, so the drag follows the finger
                    // whatever the sticker's scale or rotation.
                    selected.matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the glass goes on dragging from where it is.
                int left = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(left);
                lastY = event.getY(left);
                return true;
            default:
                // Up, cancel and other actions keep the gesture only while a sticker stays
                // selected.
                return selected != null;
        }
    }

    /**
     * Distance between pointers 0 and 1 in pixels. The caller must make sure at least two pointers
     * are down.
     */
    public static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /**
     * Direction from pointer 0 to pointer 1 in degrees, from -180 to 180, measured by atan2 with y
     * growing downward.
     */
    public static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
