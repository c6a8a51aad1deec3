package lib.app.core.ui.gallery.shape;

import android.graphics.Path;

/**
 * Replacement for the shape base type of a renamed image-shape library (not served): a shape
 * gives the outline that a ShapeImageView clips its image to.
 */
public abstract class PatternFragment {

    public abstract Path getPath(int width, int height);
}
