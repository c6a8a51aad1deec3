/*
 * Each call builds a new ColorDrawable of one fixed opaque colour, so no two callers share a
 * drawable's state.
 */
package app.utils;

import android.graphics.drawable.ColorDrawable;

/**
 * The plain colour shown while a thumbnail loads.
 */
public class PlaceholderDrawables {

    public static ColorDrawable getPlaceholder() {
        return new ColorDrawable(0xFFBDBDBD);
    }
}
