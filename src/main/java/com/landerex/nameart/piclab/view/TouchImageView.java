/*
 * An image view that holds its own Matrix. The image is fitted and centred whenever the drawable
 * or the size changes. A ScaleGestureDetector zooms around the pinch focus, and when pan is on a
 * single finger drags the image. Every change is written back through setImageMatrix. getTransForm
 * and getCurrentZoom read the same matrix, so callers can map view touches to image pixels with
 * the current values.
 */
package com.landerex.nameart.piclab.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that fits its image and zooms with two fingers; with pan on, one finger moves it.
 * getCurrentZoom and getTransForm give the image-to-view scale and offset, so a touch at x maps
 * to image pixel (x - transX) / zoom.
 */
public class TouchImageView extends AppCompatImageView {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private boolean pan;
    private float lastX, lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix only has a visible effect in MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // postScale about the focus point keeps the spot between the fingers fixed while
                // the zoom compounds.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setPan(boolean pan) {
        this.pan = pan;
    }

    /** Fits the whole image in the view, centred. */
    public void resetZoom() {
        Drawable d = getDrawable();
        matrix.reset();
        // Without a laid-out size or a drawable with a real size, the matrix stays at identity and
        // the image is drawn unscaled at the top-left.
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // For a 1080x1920 view and a 2000x1000 image the scale is min(0.54, 1.92) = 0.54. The
            // image becomes 1080x540 and is moved down (1920 - 540) / 2 = 690.
            float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
            matrix.postScale(scale, scale);
            matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2, (getHeight() - d.getIntrinsicHeight() * scale) / 2);
        }
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor can call this override before this class's fields are set,
        // which leaves matrix and scaleDetector null. Checking the detector skips resetZoom until
        // construction is done.
        if (scaleDetector != null) {
            resetZoom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A change in size, including the first layout, throws away any zoom or pan and fits the
        // image again.
        resetZoom();
    }

    public PointF getTransForm() {
        float[] values = new float[9];
        matrix.getValues(values);
        // These are the offsets of the image's top-left corner in view pixels.
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    public float getCurrentZoom() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Only uniform scales and translations are posted, so MSCALE_X is the zoom factor for both
        // axes.
        return values[Matrix.MSCALE_X];
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event, so it can tell when a second finger starts a pinch.
        scaleDetector.onTouchEvent(event);
        // A pan is skipped while a pinch runs or when more than one finger is down, so the two
        // gestures never move the image together.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pan && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
        }
        // The last point is updated on every event, down events included, so the first pan step is
        // measured from where the finger landed.
        lastX = event.getX();
        lastY = event.getY();
        // Every event is consumed, so the view keeps receiving the whole gesture.
        return true;
    }
}
