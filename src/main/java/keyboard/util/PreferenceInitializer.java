/*
 * Loads the app's default shared preferences on construction, discarding the returned object.
 */
package keyboard.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceInitializer {

    public PreferenceInitializer(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context);
    }
}
