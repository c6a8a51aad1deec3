/*
 * Static fields shared across the background changer's screens. Nothing here resets them, so each
 * value lasts for the life of the process until a screen overwrites it.
 */
package app.eldero.editor;

import android.graphics.Bitmap;

/**
 * What the background changer keeps between its screens: the background and sticker bitmaps and
 * the flags that tell the next init to restore or reset them.
 */
public class EditorState {
    public static boolean hasStickers;
    public static Bitmap pendingBitmap;
    public static Bitmap savedBitmap;
    public static Bitmap savedStickerBitmap;
    public static int resetFlag;
    public static int restoreFlag;
}
