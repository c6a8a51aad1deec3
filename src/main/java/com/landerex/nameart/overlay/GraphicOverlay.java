/*
 * A plain view with no drawing of its own, placed over a preview.
 */
package com.landerex.nameart.overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Transparent view laid over the background changer's preview for analysis graphics.
 */
public class GraphicOverlay extends View {

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Removes what the overlay shows. */
    public void clear() {
        // postInvalidate queues a redraw and may be called from any thread.
        postInvalidate();
    }
}
