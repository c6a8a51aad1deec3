/*
 * One background category. It keeps a numeric id, its string form and a display name.
 */
package eldero.model;

/**
 * One background category of the background changer (a tab).
 */
public class BgPayload {

    public int categoryId;
    /** Names the category's cache file. */
    public String categoryKey;
    public String categoryName;

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
        // The key is always rebuilt from the id, so setCategoryId(12) gives "12". Assigning
        // categoryId directly leaves the key stale.
        this.categoryKey = String.valueOf(categoryId);
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
