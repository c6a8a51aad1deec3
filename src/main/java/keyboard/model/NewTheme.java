/*
 * Gson model pairing a category id, read from the Cat_Id key, with a theme bundle string read from
 * Theme_Bundle.
 */
package keyboard.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NewTheme {
    @SerializedName("Cat_Id")
    @Expose
    public Integer categoryId;
    @SerializedName("Theme_Bundle")
    @Expose
    public String bundle;

    public Integer getCategoryId() {
        return categoryId;
    }

    public String getBundle() {
        return bundle;
    }
}
