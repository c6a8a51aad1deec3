/*
 * Callbacks for a picker that reports position, size, scale, progress, range, toggle, offset and
 * padding changes.
 */
package keyboard.listeners;

public interface ColorPickerListener {
    void onPositionChanged(int x, int y);

    void onSizeChanged(int width, int height);

    void onScaleChanged(float opacity);

    void onProgress(int progress);

    void onRangeChanged(int start, int end);

    void onToggled(boolean state);

    void onOffsetChanged(int x, int y);

    void onPaddingChanged(int x, int y);
}
