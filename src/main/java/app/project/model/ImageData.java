/*
 * Holds one image entry: a path, a folder name and an image count that starts at zero, all public
 * fields.
 */
package app.project.model;

import android.text.TextUtils;

public class ImageData {
    public String imagePath;
    public String folderName;
    public int imageCount = 0;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public String toString() {
        // A null or empty path falls back to Object's default class-name-and-hash text.
        if (!TextUtils.isEmpty(imagePath)) {
            return "ImageData { imagePath=" + imagePath + ",folderName=" + folderName + ",imageCount=" + imageCount + " }";
        }else{
            return super.toString();
        }
    }
}
