package app.colorseekbar.log;

import android.util.Log;

public class DebugLog {
    /**
     * Off by default; while false, neither method builds or writes anything. Not synchronized.
     */
    public static boolean enabled = false;

    public static void log(String str) {
        if (enabled) {
            Log.i("ColorSeekBarLib", str);
        }
    }

    // Logs the name of a measure spec mode.
    public static void specModeName(int i) {
        if (enabled) {
            String valueOf;
            // Only exact matches are named, so a full measure spec with a non-zero size is logged
            // as a plain number.
            if (i == Integer.MIN_VALUE) {
                valueOf = "AT_MOST";
            } else if (i == 0) {
                valueOf = "UNSPECIFIED";
            } else if (i != 1073741824) {
                valueOf = String.valueOf(i);
            } else {
                valueOf = "EXACTLY";
            }
            Log.i("ColorSeekBarLib", valueOf);
        }
    }
}
