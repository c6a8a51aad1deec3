/*
 * Serializable template made of a name, a description and a list of TextLayer entries; the getter
 * and setter pass the list reference through, so edits made through either one alter the template.
 */
package app.project.model;

import java.io.Serializable;
import java.util.List;

public class Template implements Serializable {
    public String name;
    public String description;
    public List<TextLayer> textItems;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public List<TextLayer> getTextItems() {
        return textItems;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTextItems(List<TextLayer> textItems) {
        this.textItems = textItems;
    }
}
