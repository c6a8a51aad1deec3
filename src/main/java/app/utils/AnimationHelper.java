/*
 * Builds vertical slide animations measured in the view's own height and lasting 300 ms; the
 * activity arguments are not used.
 */
package app.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations of the editor panels, and the marker of a "download more" row.
 */
public class AnimationHelper {

    /** Colour field value of the row that opens the download of more items. */
    public static String downloadTag = "DownloadImages";
    public static Bitmap cachedBitmap;

    public static Animation slideUpAnimation(Activity activity) {
        return slide(1f, 0f);
    }

    public static Animation slideDownAnimation(Activity activity) {
        return slide(0f, 1f);
    }

    private static Animation slide(float fromY, float toY) {
        // With RELATIVE_TO_SELF, 1f means one full view height below the laid-out place, so
        // slideUp moves from fully below into place and slideDown does the reverse.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(300);
        return animation;
    }
}
