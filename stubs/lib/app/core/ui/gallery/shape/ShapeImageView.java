package lib.app.core.ui.gallery.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Replacement for the renamed shape library's image view (not served): draws its image clipped to
 * the shape that the subclass creates.
 */
public abstract class ShapeImageView extends AppCompatImageView {

    private final PatternFragment shape;

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shape = createDrawable();
    }

    public abstract PatternFragment createDrawable();

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipPath(shape.getPath(getWidth(), getHeight()));
        super.onDraw(canvas);
        canvas.restore();
    }
}
