/*
 * Turns the selector position into the brightness (HSV value) of the picker's current color, and
 * paints a track running from black to that color at full brightness. When the owning picker has
 * an alpha bar, the returned color also takes that bar's selector position as its alpha. Attribute
 * reading and the start position work as in the alpha bar, but use the alternate attribute set and
 * the saved brightness position.
 */
package com.landerex.nameart.piclab.colorpickerview.sliders;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;

import app.photo.editor.core.colorpicker.preference.ColorPickerPreferences;
import app.photo.editor.core.colorpicker.slider.BaseSlideBar;
import app.res.AttrIds;

public class BrightnessSlideBar extends BaseSlideBar {

    public BrightnessSlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int calculateColor() {
        float[] hsv = new float[3];
        Color.colorToHSV(getColor(), hsv);
        // Hue and saturation stay; only the value channel is replaced.
        hsv[2] = selectorValue;
        if (colorPickerView == null || colorPickerView.getAlphaSlideBar() == null) {
            // With no picker or no alpha bar, this overload returns a fully opaque color.
            return Color.HSVToColor(hsv);
        } else {
            // Alpha comes from the alpha bar's selector position, not its selectorValue: a
            // position of 0.4 gives (int) 102.0 = 102.
            return Color.HSVToColor((int) (colorPickerView.getAlphaSlideBar().getSelectorPosition() * 255), hsv);
        }
    }

    @Override
    public void obtainAttributes(AttributeSet attrs) {
        // Uses the same index layout as the alpha bar: 2 for the thumb drawable, 0 for its color
        // and 1 for its shape.
        TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.seekBarAttrsAlt);
        try {
            if (a.hasValue(2)) {
                int resId = a.getResourceId(2, -1);
                if (resId != -1)
                    thumbDrawable = AppCompatResources.getDrawable(getContext(), resId);
            }
            if (a.hasValue(0)) {
                thumbColor = a.getColor(0, thumbColor);
            }
            if (a.hasValue(1)) {
                thumbShape = a.getInt(1, thumbShape);
            }
        } finally {
            a.recycle();
        }
    }

    @Override
    public void initPosition() {
        int width = getMeasuredWidth();
        if (getPreferenceName() != null) {
            // The stored brightness offset is shifted by the selector size, as in the alpha bar.
            setSelectorPosition(ColorPickerPreferences.getInstance(getContext()).getBrightnessPosition(getPreferenceName(), width) + getSelectorSize());
        } else {
            selectorView.setX(width - getSelectorSize());
        }
    }

    @Override
    public void applyShader(Paint paint) {
        float[] hsv = new float[3];
        Color.colorToHSV(getColor(), hsv);
        // Value 0 is black for any hue, so the left end is always black and the right end is the
        // color at full brightness.
        hsv[2] = 0;
        int startColor = Color.HSVToColor(hsv);
        hsv[2] = 1;
        int endColor = Color.HSVToColor(hsv);
        // Uses the laid-out width and height, where the alpha bar uses the measured ones.
        Shader shader = new LinearGradient(0, 0, getWidth(), getHeight(), startColor, endColor, Shader.TileMode.CLAMP);

        paint.setShader(shader);
    }
}
