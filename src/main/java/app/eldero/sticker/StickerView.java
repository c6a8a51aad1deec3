/*
 * A custom view holding one bitmap and a Matrix that maps bitmap coordinates to view coordinates.
 * The first draw after a bitmap is set fits and centres it; later drags only add translations to
 * that matrix. Touch handling uses the same mapped bounds as drawing, so hit tests on the frame
 * and on the delete circle line up with what is shown. Touches are handled only while a listener
 * is set, and edit mode changes only from outside, through setInEdit.
 */
package app.eldero.sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bitmap sticker of the background changer that fills its container: it is drawn centred, a
 * touch selects it (onEdit, onBringToFront) and drags it; in edit mode it shows a frame with a
 * delete corner (top left) that calls onRemove.
 */
public class StickerView extends View {

    public interface StickerOperationListener {
        void onRemove();

        void onEdit(StickerView stickerView);

        void onBringToFront(StickerView stickerView);
    }

    /**
     * Diameter in pixels of the delete circle, which is drawn and hit-tested with radius 24.
     */
    private static final float DELETE_SIZE = 48;

    private Bitmap bitmap;
    private boolean inEdit;
    private StickerOperationListener listener;
    private final Matrix matrix = new Matrix();
    /**
     * False until the first draw with a measured width fits the bitmap; setBitmap resets it so
     * that a new bitmap is fitted again.
     */
    private boolean placed;
    private float lastX, lastY;
    private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint delete = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerView(Context context) {
        super(context);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(3);
        frame.setColor(Color.WHITE);
        delete.setColor(Color.RED);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Clearing placed discards any drag offset, because the next draw fits and centres the
        // bitmap afresh.
        placed = false;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(StickerOperationListener listener) {
        this.listener = listener;
    }

    /**
     * The bitmap rectangle mapped through the current matrix, in view coordinates; it needs a
     * non-null bitmap.
     */
    private RectF bounds() {
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        // Waits for a non-zero width so that the fit is not computed against an unmeasured view.
        if (!placed && getWidth() > 0) {
            // The scale is capped at 1, so a bitmap only ever shrinks. Example: a 2000x1000 bitmap
            // in a 1000x800 view gets min(0.5, 0.8) = 0.5, giving a 1000x500 image offset by (0,
            // 150).
            float scale = Math.min(1f, Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight()));
            matrix.setScale(scale, scale);
            matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
            placed = true;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            RectF rect = bounds();
            canvas.drawRect(rect, frame);
            // The circle is centred on the mapped top-left corner, so part of it lies outside the
            // frame.
            canvas.drawCircle(rect.left, rect.top, DELETE_SIZE / 2, delete);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets views underneath receive the touch.
        if (bitmap == null || listener == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            RectF rect = bounds();
            // The delete test runs before the bounds test, so a tap on the part of the circle
            // outside the bitmap still removes the sticker.
            if (inEdit && Math.hypot(x - rect.left, y - rect.top) <= DELETE_SIZE / 2) {
                listener.onRemove();
                return true;
            }
            if (!rect.contains(x, y)) {
                // Returning false on a miss lets a sticker below take the gesture.
                return false;
            }
            listener.onEdit(this);
            listener.onBringToFront(this);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && inEdit) {
            // Each move adds the change since the previous event; moves apply only while in edit
            // mode.
            matrix.postTranslate(x - lastX, y - lastY);
            invalidate();
        }
        // Stored on every handled event, the down included, so the first move's delta starts from
        // the touch point.
        lastX = x;
        lastY = y;
        return true;
    }
}
