/*
 * A process-wide singleton over one private SharedPreferences file that reads stored slider
 * positions. Each key is the picker's name followed by a fixed suffix for each slider.
 */
package app.photo.editor.core.colorpicker.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saved selector positions of the colour picker's slide bars, keyed by the picker's preference
 * name.
 */
public class ColorPickerPreferences {

    /**
     * Created on the first call to getInstance and kept for the life of the process.
     */
    private static ColorPickerPreferences instance;
    private final SharedPreferences preferences;

    private ColorPickerPreferences(Context context) {
        preferences = context.getSharedPreferences("com.landerex.colorpicker", Context.MODE_PRIVATE);
    }

    public static ColorPickerPreferences getInstance(Context context) {
        if (instance == null) {
            // The application context is stored, so holding the singleton does not keep an
            // activity alive.
            instance = new ColorPickerPreferences(context.getApplicationContext());
        }
        return instance;
    }

    public int getAlphaPosition(String name, int defaultPosition) {
        // Example: the name "main" reads the key main_SLIDER_ALPHA; when nothing is stored, the
        // caller's default is returned.
        return preferences.getInt(name + "_SLIDER_ALPHA", defaultPosition);
    }

    public int getBrightnessPosition(String name, int defaultPosition) {
        return preferences.getInt(name + "_SLIDER_BRIGHTNESS", defaultPosition);
    }
}
