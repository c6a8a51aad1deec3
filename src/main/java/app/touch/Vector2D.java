/*
 * PointF with in-place normalization and a signed angle in degrees between two vectors.
 */
package app.touch;

import android.graphics.PointF;

public class Vector2D extends PointF {

    /**
     * Normalizes both arguments in place, changing the caller's vectors; from (1, 0) to (0, 1)
     * gives 90, and results lie between -360 and 360.
     */
    public static float angleBetween(Vector2D from, Vector2D to) {
        from.normalize();
        to.normalize();
        return (float) ((Math.atan2(to.y, to.x) - Math.atan2(from.y, from.x)) * (180.0 / Math.PI));
    }

    public void normalize() {
        float dist = (float) Math.sqrt(x * x + y * y);
        x /= dist;
        y /= dist;
    }
}
