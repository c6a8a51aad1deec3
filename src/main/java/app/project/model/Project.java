/*
 * Describes an editing project as one serializable object graph: a name/value Attribute in
 * imageData plus a list of Sticker entries and a list of TextStyle entries, with each nested class
 * Serializable as well. All fields are public, so callers may bypass the accessors. The getters
 * hand back the stored lists themselves rather than copies, so changes made through them alter the
 * project. Nothing is validated or defaulted at this level, and both lists stay null until
 * assigned.
 */
package app.project.model;

import android.graphics.Color;

import androidx.appcompat.widget.AppCompatSeekBar;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape;
 * changing the fields of this class or its nested classes can make earlier serialized data fail to
 * load.
 */
public class Project implements Serializable {
    /**
     * Typed as the nested name/value Attribute, not as the separate ImageData model class.
     */
    public Attribute imageData;
    /**
     * Null until assigned; callers reading it must handle that before iterating.
     */
    public List<Sticker> stickers; // List of stickers
    public List<TextStyle> texts; // List of text styles

    public Attribute getImageData() {
        return imageData;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public List<TextStyle> getTexts() {
        return texts;
    }

    public void setImageData(Attribute imageData) {
        this.imageData = imageData;
    }

    /**
     * Stores the caller's list by reference, so the caller and the project then share one list
     * object.
     */
    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }

    public void setTexts(List<TextStyle> texts) {
        this.texts = texts;
    }

    // Inner class for sticker data
    public static class Sticker implements Serializable {
        /**
         * A label plus a position and a size stored as floats; all numbers start at zero and label
         * at null, and no unit or origin is fixed here.
         */
        public String label;
        public float x;
        public float y;
        public float width;
        public float height;

        public float getHeight() {
            return height;
        }

        public String getLabel() {
            return label;
        }

        public float getWidth() {
            return width;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public void setHeight(float height) {
            this.height = height;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setWidth(float width) {
            this.width = width;
        }

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }
    }

    // Inner class for name/value data
    public static class Attribute implements Serializable {
        /**
         * Two free strings with no format check; both start null.
         */
        public String value;
        public String name;

        public String getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    // Inner class for text style data
    public static class TextStyle implements Serializable {
        /**
         * Text content, starting null; textCase and orientation are stored beside it and are never
         * applied to it by this class.
         */
        public String text;
        public String fontName;
        public String fontFamily;
        /**
         * textSize is an int starting at 0, while the spacing and radius values below are floats.
         */
        public int textSize;
        public String tag;
        public boolean italic;
        public float letterSpacing;
        public float lineSpacing;
        /**
         * blurRadius is set to 0 explicitly; shadowRadius, strokeWidth, letterSpacing and
         * lineSpacing get the same 0 from Java's field defaults.
         */
        public float blurRadius = 0;
        public float shadowRadius;
        /**
         * Int colour defaulting to Color.RED; it is written by setColor(int), while
         * setColor(String) writes textColor instead.
         */
        public int color = Color.RED;

        public int zIndex = 0; // 默认层级为0
        public int alpha = 100; // 初始化为100
        /**
         * Unlike alpha, opacity has no initializer and so starts at 0; the two are stored and read
         * separately.
         */
        public int opacity;
        public int brightness = 100; // 初始化为100
        public int highlightColor = 0; // 初始化为0
        public int shadowOffsetX = 50; // 初始化为50
        public int shadowOffsetY = 50; // 初始化为50
        public int contrast = 100; // 初始化为100
        public int spacing = 0; // 初始化为0
        public int outline = 0; // 初始化为0
        public int glowAlpha = 100; // 初始化为100
        public int glowRadius = 0; // 初始化为0
        /**
         * A SeekBar widget kept alongside the style values and returned unchanged by getSeekBar.
         */
        public AppCompatSeekBar seekBar;
        public float strokeWidth;
        /**
         * The text's own colour as "#RRGGBB", apart from the int color that the shadow panel sets.
         */
        public String textColor;
        /**
         * Position and size as floats starting at zero, held independently of the Sticker fields
         * of the same names.
         */
        public float x, y, width, height;
        /**
         * "Horizontal" or "vertical".
         */
        public String orientation;
        /**
         * 0 lower case, 1 capitalised, 2 upper case.
         */
        public int textCase;
        /**
         * angle and shadowEnabled have setters but no getters here, so readers use the public
         * fields directly.
         */
        public int angle;
        public boolean shadowEnabled;

        // Getter and setter methods

        public String getText() {
            return text;
        }

        public String getTag() {
            return tag;
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * zIndex is only stored; this class enforces no ordering of the texts list and no range on
         * the value.
         */
        public int getZIndex() {
            return zIndex;
        }

        public void setZIndex(int zIndex) {
            this.zIndex = zIndex;
        }

        public int getOpacity() {
            return opacity;
        }

        public void setOpacity(int opacity) {
            this.opacity = opacity;
        }

        public int getAlpha() {
            return alpha;
        }

        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }

        public int getBrightness() {
            return brightness;
        }

        public void setBrightness(int brightness) {
            this.brightness = brightness;
        }

        public int getHighlightColor() {
            return highlightColor;
        }

        public void setHighlightColor(int highlightColor) {
            this.highlightColor = highlightColor;
        }

        /**
         * Both shadow offsets are ints defaulting to 50 and stored without any range check.
         */
        public int getShadowOffsetX() {
            return shadowOffsetX;
        }

        public void setShadowOffsetX(int shadowOffsetX) {
            this.shadowOffsetX = shadowOffsetX;
        }

        public int getShadowOffsetY() {
            return shadowOffsetY;
        }

        public void setShadowOffsetY(int shadowOffsetY) {
            this.shadowOffsetY = shadowOffsetY;
        }

        public int getContrast() {
            return contrast;
        }

        public void setContrast(int contrast) {
            this.contrast = contrast;
        }

        public int getSpacing() {
            return spacing;
        }

        public void setSpacing(int spacing) {
            this.spacing = spacing;
        }

        public int getOutline() {
            return outline;
        }

        public void setOutline(int outline) {
            this.outline = outline;
        }

        public int getGlowAlpha() {
            return glowAlpha;
        }

        public void setGlowAlpha(int glowAlpha) {
            this.glowAlpha = glowAlpha;
        }

        public int getGlowRadius() {
            return glowRadius;
        }

        public void setGlowRadius(int glowRadius) {
            this.glowRadius = glowRadius;
        }

        public String getFontName() {
            return fontName;
        }

        public String getFontFamily() {
            return fontFamily;
        }

        public int getTextSize() {
            return textSize;
        }

        public void setFontName(String fontName) {
            this.fontName = fontName;
        }

        public void setFontFamily(String fontFamily) {
            this.fontFamily = fontFamily;
        }

        public void setTextSize(int textSize) {
            this.textSize = textSize;
        }

        public boolean isItalic() {
            return italic;
        }

        public void setItalic(boolean italic) {
            this.italic = italic;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public float getLetterSpacing() {
            return letterSpacing;
        }

        public void setLetterSpacing(float letterSpacing) {
            this.letterSpacing = letterSpacing;
        }

        public float getLineSpacing() {
            return lineSpacing;
        }

        public void setLineSpacing(float lineSpacing) {
            this.lineSpacing = lineSpacing;
        }

        public float getBlurRadius() {
            return blurRadius;
        }

        public void setBlurRadius(float blurRadius) {
            this.blurRadius = blurRadius;
        }

        public float getShadowRadius() {
            return shadowRadius;
        }

        public void setShadowRadius(float shadowRadius) {
            this.shadowRadius = shadowRadius;
        }

        /**
         * Returns the int colour only, never textColor.
         */
        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public void setTrackingRatio(double trackingRatio) {
        }

        public AppCompatSeekBar getSeekBar() {
            return seekBar;
        }

        public void setSeekBar(AppCompatSeekBar seekBar) {
            this.seekBar = seekBar;
        }

        public float getStrokeWidth() {
            return strokeWidth;
        }

        public void setStrokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
        }

        public String getTextColor() {
            return textColor;
        }

        /**
         * This String overload of setColor stores into textColor and leaves the int color
         * untouched, so setColor("#FF0000") and setColor(Color.RED) change different fields.
         */
        public void setColor(String textColor) {
            this.textColor = textColor;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public float getWidth() {
            return width;
        }

        public void setWidth(float width) {
            this.width = width;
        }

        public float getHeight() {
            return height;
        }

        public void setHeight(float height) {
            this.height = height;
        }

        public String getOrientation() {
            return orientation;
        }

        public void setOrientation(String orientation) {
            this.orientation = orientation;
        }

        public int getTextCase() {
            return textCase;
        }

        public void setTextCase(int textCase) {
            this.textCase = textCase;
        }

        public void setAngle(int angle) {
            this.angle = angle;
        }

        public void setShadowEnabled(boolean shadowEnabled) {
            this.shadowEnabled = shadowEnabled;
        }

    }
}
