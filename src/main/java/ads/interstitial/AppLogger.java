/*
 * Sends ad-code log lines to the Android debug log under one tag, and holds the shared switch that
 * banner loading checks.
 */
package ads.interstitial;

import android.util.Log;

/**
 * Log of the ad code. Banners load only while logger.isEnabled() is true.
 */
public final class AppLogger {
    public static final Logger logger = new Logger();

    public static void log(String message) {
        Log.d("CUSTAD", message);
    }

    public static final class Logger {
        /**
         * Public and mutable; it starts true, so banners load until some caller turns it off.
         */
        public boolean enabled = true;

        public boolean isEnabled() {
            return enabled;
        }

        public void log(String message) {
            AppLogger.log(message);
        }
    }
}
