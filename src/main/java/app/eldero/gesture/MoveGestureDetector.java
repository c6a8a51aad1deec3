/*
 * Pairs a context with a move callback; both are fixed at construction and exposed as public final
 * fields, so callers read them directly.
 */
package app.eldero.gesture;

import android.content.Context;

/**
 * Move gesture detector of the background changer; it reports to its callback.
 */
public class MoveGestureDetector {

    public final Context context;
    /**
     * A class rather than an interface, so callers pass an instance of their own subclass.
     */
    public final MoveGestureCallback callback;

    public MoveGestureDetector(Context context, MoveGestureCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /** Callers extend this and override only what they need. */
    public static class MoveGestureCallback {
    }
}
