/*
 * Callback that receives a single string value when onValue is called.
 */
package keyboard.listeners;

public interface StringListener {
    void onValue(String value);
}
