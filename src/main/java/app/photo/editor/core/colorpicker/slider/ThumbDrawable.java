/*
 * Fills the canvas white, then paints light grey squares of 10 px on alternate cells, shifting
 * every other row by one cell.
 */
package app.photo.editor.core.colorpicker.slider;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Grey and white checkerboard drawn under the alpha bar, so transparent colours show as such.
 */
public class ThumbDrawable extends Drawable {

    private static final int CELL = 10;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // drawColor fills the whole clip, not only the bounds, and it ignores the paint, so
        // setAlpha does not change the white fill.
        canvas.drawColor(Color.WHITE);
        paint.setColor(Color.LTGRAY);
        // Rows step down by CELL and odd rows start one cell to the right. Example: with bounds
        // 0..40 wide, even rows get grey at x 0 and 20, and odd rows at x 10 and 30.
        for (int y = bounds.top, row = 0; y < bounds.bottom; y += CELL, row++) {
            for (int x = bounds.left + (row % 2) * CELL; x < bounds.right; x += 2 * CELL) {
                canvas.drawRect(x, y, x + CELL, y + CELL, paint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as opaque because the white fill covers every pixel.
        return PixelFormat.OPAQUE;
    }
}
