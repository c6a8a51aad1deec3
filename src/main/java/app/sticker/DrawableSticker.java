/*
 * A sticker backed by a BitmapDrawable, sized by the drawable's intrinsic dimensions and drawn
 * through the sticker's matrix.
 */
package app.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.artapp.base.main.sticker.Sticker;

/**
 * An image sticker. The label is the view tag and layer key of the sticker's layout.
 */
public class DrawableSticker extends Sticker {
    public final BitmapDrawable drawable;
    public final String filePath;
    /**
     * Returned by getLabel; it is set only at construction.
     */
    public final String label;

    public DrawableSticker(BitmapDrawable drawable, boolean flag, String filePath, String label) {
        this.drawable = drawable;
        this.filePath = filePath;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * A drawable without a bitmap has no size: 0.
     */
    @Override
    public int getWidth() {
        return Math.max(0, drawable.getIntrinsicWidth());
    }

    @Override
    public int getHeight() {
        return Math.max(0, drawable.getIntrinsicHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        // save and restore keep the matrix from carrying over to whatever is drawn next on the
        // canvas.
        canvas.save();
        canvas.concat(matrix);
        // The bounds are reset on every draw to the intrinsic size at the origin, so only the
        // matrix sets position, scale and rotation; a size of 0 draws nothing.
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
        canvas.restore();
    }
}
