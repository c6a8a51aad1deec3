/*
 * Text view that passes every text it is given through EmojiconHelper, with the emoji size, text
 * mode and alignment kept in its fields, before the platform text view stores it.
 */
package com.landerex.nameart.piclab.github.ankushsachdeva.emojicon;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.res.AttrIds;
import lib.app.core.ui.emoji.text.helper.EmojiconHelper;

public class EmojiconTextView extends AppCompatTextView {
    public int emojiconAlignment = -1;
    public int emojiconSize;
    public int textMode = 0;

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }


    public final void loadAttributes(AttributeSet attrs) {
        if (attrs == null) {
            this.emojiconSize = (int) getTextSize();
        } else {
            // Indices 0, 1 and 2 of AttrIds.thumbAttrs give size, alignment and text mode; with no
            // attributes only the size is set, from the current text size.
            TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.thumbAttrs);
            this.emojiconSize = (int) a.getDimension(0, getTextSize());
            this.textMode = a.getInteger(2, 0);
            this.emojiconAlignment = a.getInteger(1, -1);
            a.recycle();
        }
        // Sets the current text again so its spans are rebuilt with the values just loaded.
        setText(getText());
    }

    /**
     * Only stores the size; text already shown keeps its old spans until setText runs again.
     */
    public void setEmojiconSize(int pixels) {
        this.emojiconSize = pixels;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        EmojiconHelper.apply(getContext(), builder, this.emojiconSize, this.textMode, this.emojiconAlignment);
        super.setText(builder, type);
    }
}
