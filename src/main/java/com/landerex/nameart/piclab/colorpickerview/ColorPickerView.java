/*
 * Draws a hue and saturation wheel and turns touches on it into an HSV value whose brightness is
 * held at 1. fireColorListener then runs that pure colour through the attached bars, stores the
 * result as the current colour and reports it; each bar holds a back-reference to this view, set
 * on attach. Touch and setInitialColor both end in fireColorListener and differ only in the
 * fromUser flag.
 */
package com.landerex.nameart.piclab.colorpickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.colorpicker.ColorChangeListener;
import com.landerex.nameart.piclab.colorpickerview.sliders.AlphaSlideBar;
import com.landerex.nameart.piclab.colorpickerview.sliders.BrightnessSlideBar;

/**
 * Hue and saturation wheel: the angle gives the hue, the distance from the centre the saturation.
 * The attached brightness and alpha bars finish the colour that the listener receives.
 */
public class ColorPickerView extends View {

    /**
     * Hue 0 to 360 and saturation 0 to 1; value stays 1 because brightness comes from the bar.
     */
    private final float[] hsv = {0f, 0f, 1f};
    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BrightnessSlideBar brightnessSlideBar;
    private AlphaSlideBar alphaSlideBar;
    private ColorChangeListener colorListener;
    private int color = Color.WHITE;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectorPaint.setStyle(Paint.Style.STROKE);
        selectorPaint.setStrokeWidth(4);
        selectorPaint.setColor(Color.DKGRAY);
    }

    public void setColorListener(ColorChangeListener colorListener) {
        this.colorListener = colorListener;
    }

    public void attachBrightnessSlider(BrightnessSlideBar brightnessSlideBar) {
        this.brightnessSlideBar = brightnessSlideBar;
        // The bar is given this view and the current pure colour at once, so it is drawn in the
        // right hue before any touch.
        brightnessSlideBar.colorPickerView = this;
        brightnessSlideBar.notifyColor(getPureColor());
    }

    public void attachAlphaSlider(AlphaSlideBar alphaSlideBar) {
        this.alphaSlideBar = alphaSlideBar;
        alphaSlideBar.colorPickerView = this;
        alphaSlideBar.notifyColor(getPureColor());
    }

    public AlphaSlideBar getAlphaSlideBar() {
        return alphaSlideBar;
    }

    public int getColor() {
        return color;
    }

    /**
     * Moves the wheel to the hue and saturation of the given colour and reports the colour that
     * results with the bars where they stand.
     */
    public void setInitialColor(int color) {
        Color.colorToHSV(color, hsv);
        // Brightness is dropped, so a dark red puts the selector at red hue and full saturation
        // like a bright red; colorToHSV ignores alpha too.
        hsv[2] = 1f;
        invalidate();
        fireColorListener(false);
    }

    private int getPureColor() {
        return Color.HSVToColor(hsv);
    }

    /**
     * Recomputes the colour from the wheel and the bars, then tells the listener.
     */
    public void fireColorListener(boolean fromUser) {
        int result = getPureColor();
        if (brightnessSlideBar != null) {
            brightnessSlideBar.notifyColor(result);
            // With a brightness bar, its calculateColor gives the stored colour, and the alpha bar
            // only receives that colour made opaque.
            result = brightnessSlideBar.calculateColor();
            if (alphaSlideBar != null) {
                alphaSlideBar.notifyColor(result | 0xFF000000);
            }
        } else if (alphaSlideBar != null) {
            alphaSlideBar.notifyColor(result);
            result = alphaSlideBar.calculateColor();
        }
        color = result;
        if (colorListener != null) {
            colorListener.onColorChanged(result, fromUser);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float radius = Math.min(w, h) / 2f;
        if (radius <= 0) {
            return;
        }
        // Screen angles run clockwise, hues counter-clockwise: red, magenta, blue, cyan, green,
        // yellow.
        int[] hues = {Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED};
        Shader sweep = new SweepGradient(w / 2f, h / 2f, hues, null);
        // The white radial fades to transparent at the rim over the sweep, so the centre is white
        // (saturation 0) and the rim the pure hue; RadialGradient needs a positive radius, hence
        // the early return above.
        Shader white = new RadialGradient(w / 2f, h / 2f, radius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        wheelPaint.setShader(new ComposeShader(sweep, white, PorterDuff.Mode.SRC_OVER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, wheelPaint);
        double angle = Math.toRadians(hsv[0]);
        // Places the selector by hue angle and saturation distance, with y flipped for screen
        // coordinates: hue 90, saturation 0.5 and radius 200 draw it 100 px straight above the
        // centre.
        float x = cx + (float) (Math.cos(angle) * hsv[1] * radius);
        float y = cy - (float) (Math.sin(angle) * hsv[1] * radius);
        canvas.drawCircle(x, y, 12, selectorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        if (radius <= 0) {
            return false;
        }
        float dx = event.getX() - getWidth() / 2f;
        // dy is measured upward so atan2 gives a counter-clockwise angle, matching the hue order
        // of the sweep.
        float dy = getHeight() / 2f - event.getY();
        // atan2 returns -180 to 180; adding 360 and taking the remainder maps, for example, -90 to
        // 270.
        hsv[0] = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        // Touches outside the circle clamp to saturation 1 at the touch's hue.
        hsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / radius);
        invalidate();
        fireColorListener(true);
        return true;
    }
}
