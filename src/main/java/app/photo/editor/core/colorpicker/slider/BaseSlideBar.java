/*
 * A template for colour picker slide bars. The constructor lets the subclass read its attributes
 * first, then supplies a default thumb if none was set and adds it as a vertically centred child.
 * The position is held in selectorValue, a fraction of the width that both touch and
 * setSelectorPosition clamp to 0..1 before moving the thumb view. onSizeChanged asks the subclass
 * to restore a position once the width is known. Drawing asks the subclass for a shader every
 * frame, so notifyColor's invalidate repaints the gradient for the new base colour.
 */
package app.photo.editor.core.colorpicker.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.landerex.nameart.piclab.colorpickerview.ColorPickerView;

/**
 * A horizontal bar of a ColorPickerView: the subclass paints the bar (applyShader) and turns the
 * selector's place, selectorValue from 0 at the left to 1 at the right, into a colour
 * (calculateColor). Dragging the selector makes the attached picker report its colour again.
 */
public abstract class BaseSlideBar extends FrameLayout {

    /**
     * Starts at 1, the right end, until initPosition or a touch sets it.
     */
    public float selectorValue = 1.0f;
    public Drawable thumbDrawable;
    public int thumbColor = Color.WHITE;
    public int thumbShape = 0;
    public View selectorView;
    public ColorPickerView colorPickerView;
    public String preferenceName;
    private int color = Color.WHITE;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();

    public BaseSlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // Runs inside this constructor, before the subclass's own field initialisers, so a value
        // it stores in a subclass field that has an initialiser is then overwritten.
        obtainAttributes(attrs);
        // Only when obtainAttributes set no thumbDrawable does an oval filled with thumbColor and
        // outlined in 2 px dark grey serve as the thumb.
        if (thumbDrawable == null) {
            GradientDrawable thumb = new GradientDrawable();
            thumb.setShape(GradientDrawable.OVAL);
            thumb.setColor(thumbColor);
            thumb.setStroke(2, Color.DKGRAY);
            thumbDrawable = thumb;
        }
        ImageView selector = new ImageView(context);
        selector.setImageDrawable(thumbDrawable);
        int size = getSelectorSize();
        addView(selector, new LayoutParams(size, size, android.view.Gravity.CENTER_VERTICAL));
        selectorView = selector;
    }

    public abstract int calculateColor();

    public abstract void obtainAttributes(AttributeSet attrs);

    public abstract void initPosition();

    public abstract void applyShader(Paint paint);

    /**
     * The colour this bar works on: the picker's colour before this bar's own change.
     */
    public int getColor() {
        return color;
    }

    /**
     * Called by the picker when its colour changes, so the bar repaints its gradient.
     */
    public void notifyColor(int color) {
        this.color = color;
        invalidate();
    }

    public String getPreferenceName() {
        return preferenceName;
    }

    public int getSelectorSize() {
        // Example: 20 dp at density 3 is 60 px; the cast truncates, so density 2.625 gives 52.
        return (int) (20 * getResources().getDisplayMetrics().density);
    }

    public float getSelectorPosition() {
        return selectorValue;
    }

    /**
     * x is the selector's right edge in pixels.
     */
    public void setSelectorPosition(int x) {
        int width = getMeasuredWidth();
        if (width > 0) {
            // Example: width 300, selector size 60 and x 210 give (210 - 60) / 300 = 0.5, and
            // values past either end are clamped. Before measurement the width is 0, so the stored
            // value is kept.
            selectorValue = Math.max(0f, Math.min(1f, (float) (x - getSelectorSize()) / width));
        }
        placeSelector();
    }

    private void placeSelector() {
        int size = getSelectorSize();
        // Centres the thumb on selectorValue times the width, then clamps it inside the bar.
        // Example: width 300, size 60 and value 0.5 give x 120; value 0 would give -30, which
        // clamps to 0.
        selectorView.setX(Math.max(0, Math.min(getMeasuredWidth() - size, selectorValue * getMeasuredWidth() - size / 2f)));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // initPosition runs only once a real width exists, so positions computed from the width
        // are never based on zero.
        if (w > 0) {
            initPosition();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        applyShader(barPaint);
        // The bar is inset by a quarter of the thumb size at top and bottom so the thumb overhangs
        // it, and the same inset is used as the corner radius, for example 15 px for a 60 px
        // thumb.
        float inset = getSelectorSize() / 4f;
        barRect.set(0, inset, getWidth(), getHeight() - inset);
        canvas.drawRoundRect(barRect, inset, inset, barPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getWidth() == 0) {
            return false;
        }
        // Every action, down included, sets the value from the finger's x as a fraction of the
        // width; x 75 of 300 gives 0.25.
        selectorValue = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        placeSelector();
        if (colorPickerView != null) {
            // False is passed only for ACTION_CANCEL; down, move and up all pass true.
            colorPickerView.fireColorListener(event.getAction() != MotionEvent.ACTION_CANCEL);
        }
        return true;
    }
}
