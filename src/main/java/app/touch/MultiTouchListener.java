/*
 * Lets a view be dragged with one finger and moved, scaled and rotated with two. Every event first
 * goes to a TwoFingerGestureDetector. Its TransformGestureListener turns changes in the pointer
 * pair into a TransformInfo, and applyTransform applies that to the view's pivot, translation,
 * scale and rotation. While no two-finger gesture is active, onTouch itself drags the view by the
 * tracked pointer's offset. A touch-down also notifies a NameArtActivity context, and a touch that
 * ends without any move event performs a click.
 */
package app.touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.utils.Logger;

import com.landerex.nameart.piclab.activity.NameArtActivity;

public class MultiTouchListener implements View.OnTouchListener {
    /**
     * These flags are read on each event: translateEnabled gates both single-finger dragging and
     * the two-finger focus movement, while the other two gate the gesture's scale and angle.
     */
    public boolean rotateEnabled = true;
    public boolean scaleEnabled = true;
    public boolean translateEnabled = true;
    public float startX;
    public float startY;
    public Context context;
    /**
     * Id of the pointer driving single-finger drags, or -1 when no finger is tracked.
     */
    public int activePointerId = -1;
    public TwoFingerGestureDetector gestureDetector = new TwoFingerGestureDetector(new TransformGestureListener());
    /**
     * These bounds are copied into each TransformInfo, and the view's scale is clamped into this
     * range after every update.
     */
    public float minScale = 0.5f;
    public float maxScale = 10.0f;
    public boolean clickable = true;
    public String viewTag;
    public FrameLayout container;

    public MultiTouchListener() {

    }

    public MultiTouchListener(Context context, String viewTag) {
        this.context = context;
        this.viewTag = viewTag;
    }

    public MultiTouchListener(Context context, String viewTag, FrameLayout container) {
        this.context = context;
        this.viewTag = viewTag;
        this.container = container;
    }

    /**
     * Shifts an angle by one full turn when it leaves [-180, 180]; for example 190 becomes -170
     * and -200 becomes 160. The shift is applied only once, so inputs beyond 540 in size stay
     * outside the range.
     */
    public static float normalizeAngle(float angle) {
        if (angle > 180.0f) {
            return angle - 360.0f;

        }
        if (angle < -180.0f) {
            return angle + 360.0f;
        }
        return angle;
    }

    /**
     * mapVectors applies the view's scale and rotation but not its translation, which turns a
     * finger delta measured in the view's own coordinates into parent coordinates; with scale 2
     * and no rotation, a 10-pixel move adds 20 to translationX.
     */
    public static void translateView(View view, float dx, float dy) {
        float[] vector = {dx, dy};
        view.getMatrix().mapVectors(vector);

        view.setTranslationX(view.getTranslationX() + vector[0]);
        view.setTranslationY(view.getTranslationY() + vector[1]);
    }

    /**
     * Moves the pivot while keeping the view visually still. It maps the local origin through the
     * matrix before and after the change and subtracts the resulting shift from the translation.
     * Nothing happens when the pivot is already at (px, py).
     */
    public static void pivotView(View view, float px, float py) {
        if (view.getPivotX() != px || view.getPivotY() != py) {
            float[] pivot = {0f, 0f};
            view.getMatrix().mapPoints(pivot);

            view.setPivotX(px);
            view.setPivotY(py);
            float[] pivot2 = {0f, 0f};
            view.getMatrix().mapPoints(pivot2);
            float dx = pivot2[0] - pivot[0];
            float dy = pivot2[1] - pivot[1];
            view.setTranslationX(view.getTranslationX() - dx);
            view.setTranslationY(view.getTranslationY() - dy);
        }
    }

    /**
     * The pivot is set first so that the scale and rotation that follow turn about the gesture
     * focus. Scale is multiplied and then clamped; for example 4 times 3 gives 12, which becomes
     * 10 under the default maximum. X and Y always share one scale.
     */
    public static void applyTransform(View view, TransformInfo info) {
        pivotView(view, info.pivotX, info.pivotY);
        translateView(view, info.deltaX, info.deltaY);

        float newScale = view.getScaleX() * info.deltaScale;
        newScale = Math.max(info.minimumScale, Math.min(info.maximumScale, newScale));
        view.setScaleX(newScale);
        view.setScaleY(newScale);

        float rotation = normalizeAngle(view.getRotation() + info.deltaAngle);
        view.setRotation(rotation);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Logger.debug("shadowTextView", "actionMasked -> " + event.getActionMasked());
        // The detector sees every event first, so isGestureInProgress below already reflects this
        // event.
        gestureDetector.onTouchEvent(view, event);
        if (translateEnabled) {
            int action = event.getAction();
            Logger.debug("TouchActionEvent", "Action -> " + action);
            Logger.debug("TouchActionEvent", "event.getActionMasked() -> " + event.getActionMasked());
            int actionMasked = action & event.getActionMasked();
            switch (actionMasked) {
                case MotionEvent.ACTION_DOWN: {
                    Logger.debug("shadowTextView", "ACTION_DOWN");
                    // clickable is set true on each press, and any following move event, however
                    // small, clears it.
                    clickable = true;
                    startX = event.getX();
                    startY = event.getY();
                    activePointerId = event.getPointerId(0);
                    new StringBuilder().append("tag   = ").append(viewTag);
                    // Only a context of this Activity type is notified; it gets two calls, and the
                    // second passes this listener's viewTag.
                    if (this.context instanceof NameArtActivity) {
                        ((NameArtActivity) this.context).openTextColorEditor();
                        ((NameArtActivity) this.context).selectTextByTag(viewTag);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    Logger.debug("shadowTextView", "ACTION_UP");
                    if (clickable) {
                        view.performClick();
                    }
                    activePointerId = -1;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    Logger.debug("shadowTextView", "ACTION_MOVE");
                    clickable = false;
                    int pointerIndex = event.findPointerIndex(activePointerId);
                    if (pointerIndex != -1) {
                        Logger.debug("shadowTextView", "ACTION_MOVE Update Size");
                        float currentX = event.getX(pointerIndex);
                        float currentY = event.getY(pointerIndex);

                        if (!gestureDetector.isGestureInProgress()) {
                            Logger.debug("shadowTextView", "ACTION_MOVE adjustTranslation");
                            // startX is left unchanged because the coordinates are local to the
                            // view, which has already moved by the previous offset, so this
                            // difference is the drift since the last move.
                            float xOffset = currentX - startX;
                            float yOffset = currentY - startY;
                            translateView(view, xOffset, yOffset);
                        }


                    }

                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    Logger.debug("shadowTextView", "ACTION_CANCEL");
                    activePointerId = -1;
                    break;
                }
                // When the tracked finger lifts, tracking passes to index 1 if that finger was at
                // index 0, and to index 0 otherwise; the new finger's position becomes the
                // reference point.
                case MotionEvent.ACTION_POINTER_UP: {
                    Logger.debug("shadowTextView", "ACTION_POINTER_UP");
                    // Same as getActionIndex().
                    int pointerIndex = (MotionEvent.ACTION_POINTER_INDEX_MASK & action) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    if (event.getPointerId(pointerIndex) == activePointerId) {
                        int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        startX = event.getX(newPointerIndex);
                        startY = event.getY(newPointerIndex);
                        activePointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
                }
            }

        }

        // Returning true for every event keeps this view receiving the rest of the touch stream.
        return true;
    }

    /**
     * Non-static holder for the changes of one update; onGestureUpdate fills a fresh instance each
     * time.
     */
    public class TransformInfo {
        public float deltaAngle, deltaScale, deltaX, deltaY, pivotX, pivotY, minimumScale, maximumScale;

    }

    public class TransformGestureListener extends TwoFingerGestureDetector.SimpleGestureCallback {
        public float lastFocusX, lastFocusY;
        public Vector2D lastVector;

        public TransformGestureListener() {
            lastVector = new Vector2D();
        }

        @Override
        public boolean onGestureBegin(View view, TwoFingerGestureDetector gestureDetector) {
            lastFocusX = gestureDetector.getFocusX();
            lastFocusY = gestureDetector.getFocusY();
            // Copies the pair vector's values rather than keeping the detector's object, which is
            // reset on each state update.
            lastVector.set(gestureDetector.getCurrentVector());
            return true;
        }

        @Override
        public boolean onGestureUpdate(View view, TwoFingerGestureDetector gestureDetector) {
            TransformInfo info = new TransformInfo();
            // A disabled feature gets its neutral value: a ratio of 1, an angle of 0 or an offset
            // of 0.
            info.deltaScale = scaleEnabled ? gestureDetector.getSpanRatio() : 1.0f;
            info.deltaAngle = rotateEnabled ? Vector2D.angleBetween(lastVector, gestureDetector.getCurrentVector()) : 0.0f;
            info.deltaX = translateEnabled ? gestureDetector.getFocusX() - lastFocusX : 0.0f;
            info.deltaY = translateEnabled ? gestureDetector.getFocusY() - lastFocusY : 0.0f;
            // The pivot is the focus saved at gesture begin, not the current focus.
            info.pivotX = lastFocusX;
            info.pivotY = lastFocusY;
            info.minimumScale = minScale;
            info.maximumScale = maxScale;

            applyTransform(view, info);
            // Returning false tells the detector not to replace its stored base event, so span
            // ratio and angle stay measured against the pointer pair saved at gesture begin.
            return false;
        }

    }
}
