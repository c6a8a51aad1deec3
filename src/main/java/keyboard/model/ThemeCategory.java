/*
 * Gson model for one theme category, filled from the Cat_Name, Cat_Thumbnail and Id keys, plus a
 * local selected flag.
 */
package keyboard.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ThemeCategory {


    @SerializedName("Cat_Name")
    @Expose
    public String categoryName;
    @SerializedName("Cat_Thumbnail")
    @Expose
    public String thumbnailUrl;
    @SerializedName("Id")
    @Expose
    public Integer categoryId;
    /**
     * Has no SerializedName annotation; CategoryAdapter shows a category whose flag is true as an
     * ad row. Starts false.
     */
    public boolean selected = false;

    public String getCategoryName() {
        return categoryName;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
