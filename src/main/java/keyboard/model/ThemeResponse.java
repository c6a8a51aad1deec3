/*
 * Gson model for the theme response: the "data" array becomes the category list and "newTheme" the
 * list of new themes; a missing key leaves its list null.
 */
package keyboard.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ThemeResponse {

    @SerializedName("data")
    @Expose
    public ArrayList<ThemeCategory> categories;

    @SerializedName("newTheme")
    @Expose
    public ArrayList<NewTheme> newThemes;

    public ArrayList<ThemeCategory> getCategories() {
        return categories;
    }

    public ArrayList<NewTheme> getNewThemes() {
        return newThemes;
    }
}
