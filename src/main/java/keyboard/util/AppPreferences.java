/*
 * Reads saved settings from a private SharedPreferences file named after the package plus
 * ".sharedpref".
 */
package keyboard.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppPreferences {

    public final SharedPreferences prefs;

    public final int getCurrentFont() {
        // Defaults to 0, the first provider in FontProviderRegistry, when no font was saved.
        return this.prefs.getInt("current_font", 0);
    }

    public final String getLanguage() {
        return this.prefs.getString("lang", "eng");
    }

    public AppPreferences(Context context) {
        this.prefs = context.getSharedPreferences(context.getPackageName() + ".sharedpref", Context.MODE_PRIVATE);
    }
}
