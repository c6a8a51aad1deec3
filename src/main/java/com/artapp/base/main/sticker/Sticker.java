/*
 * Abstract layer with its own size and drawing; matrix maps the content's local rectangle onto
 * view coordinates.
 */
package com.artapp.base.main.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * One image layer of a StickerView: content of a fixed size, placed on the view by its matrix.
 */
public abstract class Sticker {
    public final Matrix matrix = new Matrix();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void draw(Canvas canvas);

    /**
     * True when the view point x, y falls on the sticker, whatever its scale and rotation.
     */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // Mapping the touch back through the inverse tests against the plain box from 0,0 to
        // width,height: with scale 2 and translation 10,10, view point 110,60 becomes 50,25 and
        // falls inside a 100x50 sticker.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= getWidth() && point[1] <= getHeight();
    }
}
