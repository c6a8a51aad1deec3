/*
 * Callbacks reporting changes to a start value, end value and factor.
 */
package keyboard.listeners;

public interface SliderListener {
    void onStartChanged(float start);

    void onEndChanged(float stop);

    void onFactorChanged(float factor);
}
