/*
 * Serializable record of five strings (path, thumbnail, url, md5 and name), each with a getter and
 * setter that read or write the matching public field unchanged.
 */
package app.project.model;

import java.io.Serializable;

public class ResourceInfo implements Serializable {
    public String path;
    public String thumbnail;
    public String url;
    /**
     * Stored exactly as given; nothing here computes it or compares it with the file at path.
     */
    public String md5;
    public String name;

    public String getPath() {
        return path;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public String getName() {
        return name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setCategory(String category) {
    }

    public void setVersion(String version) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setName(String name) {
        this.name = name;
    }
}
