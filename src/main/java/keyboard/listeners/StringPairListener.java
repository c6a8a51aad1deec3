/*
 * Callback receiving two strings at once, a value and its category.
 */
package keyboard.listeners;

public interface StringPairListener {
    void onPairChanged(String value, String category);
}
