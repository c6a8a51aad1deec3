/*
 * Recycles each given bitmap, skipping nulls and ones already recycled, so passing the same bitmap
 * twice does no harm.
 */
package app.utils;

import android.graphics.Bitmap;

/**
 * Frees the bitmaps of a finished edit.
 */
public class BitmapSaver {

    public static void recycleBitmaps(Bitmap... bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
