/*
 * Image view that draws through a RoundedShape: createDrawable builds one, keeps it in shape and
 * returns it as the view's drawable, and the radius accessors act on that object.
 */
package com.landerex.nameart.piclab.foldergallery.view;

import android.content.Context;
import android.util.AttributeSet;

import lib.app.core.ui.gallery.shape.PatternFragment;
import lib.app.core.ui.gallery.shape.RoundedShape;
import lib.app.core.ui.gallery.shape.ShapeImageView;

public class RoundedImageView extends ShapeImageView {

    public RoundedShape shape;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public PatternFragment createDrawable() {
        shape = new RoundedShape();
        return shape;
    }

    public final int getRadius() {
        if (null != shape)
            return shape.getRadius();
        return 0;
    }

    /**
     * Ignored while shape is still null; otherwise stores the radius and invalidates so the view
     * redraws with it.
     */
    public final void setRadius(int radius) {
        if (null != shape) {
            shape.setRadius(radius);
            invalidate();
        }
    }

}
