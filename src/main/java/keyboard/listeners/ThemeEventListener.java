/*
 * Callbacks for a theme path being chosen and for a name and category changing.
 */
package keyboard.listeners;

public interface ThemeEventListener {
    void onSelected(String themePath);

    void onChanged(String name, String category);
}
