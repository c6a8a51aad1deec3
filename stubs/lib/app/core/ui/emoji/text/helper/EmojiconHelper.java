package lib.app.core.ui.emoji.text.helper;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;

/**
 * Small replacement for the emojicon library's helper (a renamed outside library that no registry
 * serves). The library draws emoji in a text at the emojicon size; this replacement sizes each
 * emoji character to that size with a span and keeps the system's emoji glyphs. Text mode 1 keeps
 * the text as it is (system default size).
 */
public final class EmojiconHelper {

    private EmojiconHelper() {
    }

    public static void apply(Context context, SpannableStringBuilder text, int size, int textMode, int alignment) {
        if (textMode == 1 || size <= 0) {
            return;
        }
        int i = 0;
        while (i < text.length()) {
            int codePoint = Character.codePointAt(text, i);
            int length = Character.charCount(codePoint);
            if (isEmoji(codePoint)) {
                text.setSpan(new AbsoluteSizeSpan(size), i, i + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += length;
        }
    }

    private static boolean isEmoji(int codePoint) {
        return codePoint >= 0x1F000 || Character.getType(codePoint) == Character.OTHER_SYMBOL;
    }
}
