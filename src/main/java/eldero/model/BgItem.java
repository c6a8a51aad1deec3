/*
 * Holds one background of a category as mutable fields. The setters are named after the response
 * fields they are filled from. The item also carries its download state: a local path plus
 * downloaded and downloading flags.
 */
package eldero.model;

/**
 * One background of a background changer category; its image is downloaded to localPath.
 */
public class BgItem {

    /**
     * Filled by setChildCategoryId, so it holds the child category id and nothing else.
     */
    private int id;
    private String categoryId;
    private String status;
    private String name;
    private String thumbnailUrl;
    private String url;
    /**
     * Kept exactly as the response text; no getter reads it here.
     */
    private String horizontal;
    private String localPath;
    /**
     * Both flags are set independently by callers, and nothing in this class keeps them from being
     * true at once.
     */
    private boolean downloaded;
    private boolean downloading;

    public int getId() {
        return id;
    }

    public void setChildCategoryId(int id) {
        this.id = id;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setImgName(String name) {
        this.name = name;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailImg(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setImgFullUrl(String url) {
        this.url = url;
    }

    public void setHorizontal(String horizontal) {
        this.horizontal = horizontal;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Another name for setLocalPath; both write the same field.
     */
    public void setFilePath(String filePath) {
        setLocalPath(filePath);
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }
}
