/*
 * Draws a horizontal bar that fades the picker's current color from fully transparent to fully
 * opaque, and turns the selector position into an alpha value. applyShader supplies the track
 * gradient. onSizeChanged renders the thumb drawable into a bitmap, and onDraw paints that bitmap
 * before the base class draws on top. The thumb's look comes from layout attributes, and the start
 * position may come from saved preferences.
 */
package com.landerex.nameart.piclab.colorpickerview.sliders;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;

import app.photo.editor.core.colorpicker.preference.ColorPickerPreferences;
import app.photo.editor.core.colorpicker.slider.BaseSlideBar;
import app.photo.editor.core.colorpicker.slider.ThumbDrawable;
import app.res.AttrIds;

public class AlphaSlideBar extends BaseSlideBar {

    public final ThumbDrawable thumb = new ThumbDrawable();
    public Bitmap sliderBitmap;

    public AlphaSlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public int calculateColor() {
        float[] hsv = new float[3];
        Color.colorToHSV(getColor(), hsv);
        // Only the alpha channel changes, and the cast truncates: a selectorValue of 0.5 gives
        // (int) 127.5 = 127.
        return Color.HSVToColor((int) (selectorValue * 255), hsv);
    }

    @Override
    public void obtainAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.seekBarAttrs);
        try {
            // A resource id of -1 is the not-found default, so a missing drawable leaves
            // thumbDrawable unchanged.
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
            // Recycling in finally releases the TypedArray even if a read throws.
            a.recycle();
        }
    }

    @Override
    public void initPosition() {
        int width = getMeasuredWidth();
        if (getPreferenceName() != null) {
            // The saved offset is shifted by the selector size before it is applied.
            setSelectorPosition(ColorPickerPreferences.getInstance(getContext()).getAlphaPosition(getPreferenceName(), width) + getSelectorSize());
        } else {
            // Without a preference name there is no saved position, so the selector starts at the
            // right end of the bar.
            selectorView.setX(width - getSelectorSize());
        }
    }


    @Override
    public void applyShader(Paint paint) {
        float[] hsv = new float[3];
        Color.colorToHSV(getColor(), hsv);
        int startColor = Color.HSVToColor(0, hsv);
        int endColor = Color.HSVToColor(255, hsv);
        // The gradient line runs diagonally from the top-left corner to the bottom-right corner,
        // and CLAMP keeps the end colors beyond it.
        Shader shader = new LinearGradient(0, 0, getMeasuredWidth(), getMeasuredHeight(), startColor, endColor, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The bitmap is painted first so whatever the base class draws lands above it. It exists
        // only once onSizeChanged has seen a positive size.
        canvas.drawBitmap(sliderBitmap, 0, 0, null);
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bitmap.createBitmap rejects zero or negative sizes, so a collapsed view keeps its
        // previous bitmap.
        if (w > 0 && h > 0) {
            sliderBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(sliderBitmap);
            // The thumb fills the whole bitmap, and it is redrawn only when the size changes.
            thumb.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            thumb.draw(canvas);
        }
    }

}
