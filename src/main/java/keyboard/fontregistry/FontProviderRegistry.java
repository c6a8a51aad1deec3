/*
 * Keeps the list of letter label providers and the selected index, all in static fields shared
 * through the single INSTANCE. initialize must run with a non-null context before
 * restoreSelectedProvider, which reads the saved font index and stores it as the selection.
 */
package keyboard.fontregistry;

import android.content.Context;

import com.fontstyle.app.keyboard.core.fontlabels.BasicLabelProvider;
import keyboard.fontlabels.LetterLabelProvider;
import keyboard.util.AppPreferences;

import java.util.Objects;

public final class FontProviderRegistry {

    public static final FontProviderRegistry INSTANCE;
    public static int selectedIndex;
    public static final LetterLabelProvider[] providers = new LetterLabelProvider[]{new BasicLabelProvider()};
    public static AppPreferences preferences;

    public final LetterLabelProvider getSelectedProvider() {
        // Clamps the index into range, e.g. with one provider an index of 3 or -2 both give 0.
        return this.getProviders()[Math.max(Math.min(selectedIndex, this.getProviders().length - 1), 0)];
    }

    public final LetterLabelProvider[] getProviders() {
        return providers;
    }

    public final LetterLabelProvider restoreSelectedProvider() {

        AppPreferences currentPreferences = preferences;
        // Throws NullPointerException with this message if initialize was never given a context.
        Objects.requireNonNull(currentPreferences, "sharedPreference");

        int currentFont = currentPreferences.getCurrentFont();
        int index = Math.max(Math.min(currentFont, this.getProviders().length - 1), 0);
        selectedIndex = index;
        return this.getProviders()[index];
    }

    public final void initialize(Context context) {
        if (context != null) {
            preferences = new AppPreferences(context);
        }

    }

    static {
        INSTANCE = new FontProviderRegistry();
    }
}
