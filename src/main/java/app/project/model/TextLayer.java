/*
 * Serializable description of one text layer that can nest. children holds further TextLayer
 * objects, so a set of layers forms a tree whose depth is not limited here. Styling is carried as
 * strings for colours, shadow and font name, ints for alignment and size, and booleans for bold
 * and italic. Accessors copy values in and out without checks or defaults.
 */
package app.project.model;

import java.io.Serializable;
import java.util.List;

public class TextLayer implements Serializable {

    public String text;
    public String fontName;
    public String color;
    public boolean bold;
    public boolean italic;
    /**
     * tags and children start null and are stored by reference, so a getter returns the very list
     * object that was set.
     */
    public List<String> tags;
    /**
     * alignment, width and height are ints starting at 0; this class fixes neither their units nor
     * their allowed values.
     */
    public int alignment;
    public int width;
    public int height;
    public String backgroundColor;
    public List<TextLayer> children;
    /**
     * A boxed Long, so it can be null; assigning getCreateTime() to a primitive long unboxes it
     * and throws NullPointerException when it is unset.
     */
    public Long createTime; // 变量名小写开头
    public String shadow;
    /**
     * imageName and imageUrl are independent strings; setting one neither fills nor clears the
     * other.
     */
    public String imageName;
    public String imageUrl;

    public void setMaxLines2(int maxLines) {
    }

    public void setUnderline(boolean underline) {
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public void setMaxLines(int maxLines) {
    }

    public void setLeading(int leading) {
    }

    public void setKerning(int kerning) {
    }

    public void setPadding(int padding) {
    }

    public void setChildren(List<TextLayer> children) {
        this.children = children;
    }

    public void setFontAlias(String fontAlias) {
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    /**
     * The parameter name differs from the field, but the value is stored in imageName unchanged.
     */
    public void setImageName(String imgName) {
        this.imageName = imgName;
    }

    public void setFontStyle(String fontStyle) {
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setShadow(String shadow) {
        this.shadow = shadow;
    }

    // Getter 方法
    public Long getCreateTime() {
        return createTime;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getAlignment() {
        return alignment;
    }

    /**
     * Returns the child list itself, which may be null for a leaf, so code that walks the tree
     * must check for null at each level.
     */
    public List<TextLayer> getChildren() {
        return children;
    }

    public String getFontName() {
        return fontName;
    }

    public String getText() {
        return text;
    }

    public String getColor() {
        return color;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getImageName() {
        return imageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getShadow() {
        return shadow;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }
}
