package lib.app.core.ui.gallery.shape;

import android.graphics.Path;
import android.graphics.RectF;

/** Replacement for the renamed shape library's rounded rectangle (not served). */
public class RoundedShape extends PatternFragment {

    private int radius = 12;

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    public Path getPath(int width, int height) {
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, width, height), radius, radius, Path.Direction.CW);
        return path;
    }
}
