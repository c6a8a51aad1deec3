/*
 * Plain, non-serializable entry for a text choice: text, font, colour as a string, name, a
 * selection flag and an Android View. The view has a setter but no getter, so readers use the
 * public field.
 */
package app.project.model;

import android.view.View;

public class TextItem {
    public String text;
    public String font;
    public String color;
    public String name;
    public boolean isSelected;
    public View view;

    public String getText() {
        return text;
    }

    public String getFont() {
        return font;
    }

    public String getColor() {
        return color;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setView(View view) {
        this.view = view;
    }
}
