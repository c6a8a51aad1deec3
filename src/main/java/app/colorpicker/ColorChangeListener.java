/*
 * Single-method callback that a colour picker uses to hand each new colour to its owner.
 */
package app.colorpicker;

/**
 * Receives the colour picked in a ColorPickerView; fromUser is false when the colour was set in
 * code (setInitialColor).
 */
public interface ColorChangeListener {
    void onColorChanged(int color, boolean fromUser);
}
