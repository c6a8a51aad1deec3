/*
 * Writes diagnostic messages to logcat under the tag ColorSeekBarLib, but only while the shared
 * enabled flag is true.
 */
package app.colorseekbar.log;

import android.util.Log;
import android.view.View;

public class DebugLog {
    /**
     * Public, static and false by default, so both methods do nothing until some caller sets it;
     * one value is shared by every caller.
     */
    public static boolean enabled = false;

    public static void log(String message) {
        if (enabled) {
            Log.i("ColorSeekBarLib", message);
        }
    }

    // Logs the name of a measure spec mode.
    public static void specModeName(int mode) {
        if (enabled) {
            String modeName;
            if (mode == View.MeasureSpec.AT_MOST) {
                modeName = "AT_MOST";
            } else if (mode == View.MeasureSpec.UNSPECIFIED) {
                modeName = "UNSPECIFIED";
            } else if (mode != View.MeasureSpec.EXACTLY) {
                // Any mode other than the three MeasureSpec constants is logged as its decimal
                // value.
                modeName = String.valueOf(mode);
            } else {
                modeName = "EXACTLY";
            }
            Log.i("ColorSeekBarLib", modeName);
        }
    }
}
