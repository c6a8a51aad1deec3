/*
 * Turns server JSON responses into model objects for categories, themes and editable templates.
 * Each list parser expects an object whose data array holds one entry per item, and copies each
 * field into a model setter, often under a name unrelated to the key. The theme parsers also
 * derive the bundle file name and ask MediaUtils whether that zip is already on disk. Any missing
 * key or wrong type makes a list parser log and return null, while parseTemplate keeps whatever it
 * filled before the error.
 */
package app.storage;

import android.content.Context;

import app.project.model.Project;
import app.project.model.ResourceInfo;
import app.project.model.TextLayer;
import app.utils.Logger;
import app.utils.MediaUtils;

import com.landerex.nameart.piclab.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser {

    /**
     * Same key mapping as parseCategoriesFromJson plus two local paths. setUrl gets the zip bundle
     * folder for diskCachePath, and setMd5 gets the theme folder named by the Cat_Name value that
     * was just stored through setThumbnail.
     */
    public static List<ResourceInfo> parseCategories(Context context, String fileContent, String diskCachePath) {
        try {
            final List<ResourceInfo> categoryList = new ArrayList<>();
            // A null or non-object body throws here and lands in the catch, which returns null.
            JSONObject jsonObject = new JSONObject(fileContent);
            JSONArray dataJsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < dataJsonArray.length(); i++) {

                ResourceInfo categoryObject = new ResourceInfo();
                JSONObject json = dataJsonArray.getJSONObject(i);
                categoryObject.setName(json.getString("Id"));
                categoryObject.setPath(json.getString("Application_Id"));
                categoryObject.setThumbnail(json.getString("Cat_Name"));
                categoryObject.setCategory(json.getString("Cat_Thumbnail"));
                categoryObject.setVersion(json.getString("CreatedAt"));
                categoryObject.setUrl(MediaUtils.getZipBundlePath(context, diskCachePath));
                categoryObject.setMd5(MediaUtils.getThemeFolderPath(context, diskCachePath, categoryObject.getThumbnail()));
                categoryList.add(categoryObject);
            }
            return categoryList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    //Parses the themes list and resolves the local bundle paths.
    public static List<TextLayer> parseThemes(Context context, String fileContent, String diskCachePath) {
        try {
            final List<TextLayer> dataReader = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(fileContent);
            JSONArray dataJsonArray = jsonObject.getJSONArray("data");
            // Logs the whole response and the entry count before the loop, so the body appears in
            // the log even when a later entry throws.
            Logger.debug("datasList","Res -> " +fileContent);
            Logger.debug("datasList","dataJsonArray -> " +dataJsonArray.length());

            for (int i = 0; i < dataJsonArray.length(); i++) {


                TextLayer dataObject = new TextLayer();
                JSONObject json = dataJsonArray.getJSONObject(i);
                // Keys are copied positionally into TextLayer setters, for example Id to width,
                // Cat_Id to height and Theme_Bundle to fontName. Code reading these fields later
                // must use the same pairing.
                dataObject.setWidth(json.getInt("Id"));
                dataObject.setHeight(json.getInt("Cat_Id"));
                dataObject.setPadding(json.getInt("Application_Id"));
                dataObject.setText(json.getString("Theme_Name"));
                dataObject.setFontName(json.getString("Theme_Bundle"));
                // bundle_size is read with getLong, so sizes beyond the int range are kept.
                dataObject.setCreateTime(json.getLong("bundle_size"));
                dataObject.setColor(json.getString("Thumnail_Big"));
                dataObject.setBackgroundColor(json.getString("Thumnail_Small"));
                dataObject.setKerning(json.getInt("Is_Preimum"));
                dataObject.setMaxLines(json.getInt("Status"));
                // getBoolean accepts a JSON boolean or the strings true and false; anything else
                // throws and aborts the whole list.
                dataObject.setUnderline(json.getBoolean("isNewRealise"));
                dataObject.setFontAlias(json.getString("CreatedAt"));
                dataObject.setMaxLines2(json.getInt("CreatedBy"));
                dataObject.setFontStyle(json.getString("UpdatedAt"));
                // NoOfImages is optional: when it is absent or empty, alignment is left unset;
                // otherwise it must parse as an int or the whole list fails.
                if (json.has("NoOfImages"))
                {
                    if (!json.getString("NoOfImages").isEmpty()) {
                        dataObject.setAlignment(json.getInt("NoOfImages"));
                    }
                }
                String bundlenameArray = json.getString("Theme_Bundle");
                // Keeps the text after the last slash, so "themes/zip/love.zip" gives "love.zip".
                // With no slash, lastIndexOf is -1 and the whole string is kept.
                String bundlename = bundlenameArray.substring(bundlenameArray.lastIndexOf("/") + 1);
                dataObject.setShadow(bundlename);

                dataObject.setLeading(0);
                dataObject.setBold(false);
                // Italic records whether the bundle zip already exists in the zip folder for this
                // cache path.
                boolean zipStatus = MediaUtils.fileExists(MediaUtils.getZipBundlePath(context,diskCachePath) + File.separator + bundlename);
                dataObject.setItalic(zipStatus);


                String id = dataObject.getWidth() + dataObject.getText();
                // imageUrl holds the zip folder and imageName the unzip folder, so each item
                // carries both locations alongside the bundle name stored on shadow.
                dataObject.setImageUrl(MediaUtils.getZipBundlePath(context,diskCachePath));
                dataObject.setImageName(MediaUtils.getUnzipThemesPath(context,diskCachePath));

                dataReader.add(dataObject);

            }
            Logger.debug("datasList","dataReader -> " +diskCachePath + " -- " +dataReader.size());

            return dataReader;
        } catch (Exception e) {
            // Logs with the cache path so the failure can be matched to its folder, then returns
            // null rather than a partial list.
            Logger.debug("datasList","Ex -> " +diskCachePath + " -- " +e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Variant of parseCategories without paths: same key mapping, no Context needed.
     */
    public static List<ResourceInfo> parseCategoriesFromJson(String fileContent) {
        try {
            final List<ResourceInfo> categoryList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(fileContent);
            JSONArray dataJsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < dataJsonArray.length(); i++) {
                ResourceInfo categoryObject = new ResourceInfo();
                JSONObject json = dataJsonArray.getJSONObject(i);
                categoryObject.setName(json.getString("Id"));
                categoryObject.setPath(json.getString("Application_Id"));
                categoryObject.setThumbnail(json.getString("Cat_Name"));
                categoryObject.setCategory(json.getString("Cat_Thumbnail"));
                categoryObject.setVersion(json.getString("CreatedAt"));
                categoryList.add(categoryObject);
            }
            return categoryList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same key mapping as parseThemes, without the NoOfImages and logging steps. Folders come from
     * MyApplication, and the zip check uses getZipBundleDirectory, which takes no cache path,
     * while the unzip path still uses diskCachePath.
     */
    public static List<TextLayer> parseThemesForApp(String fileContent, String diskCachePath) {
        try {
            final List<TextLayer> dataReader = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(fileContent);
            JSONArray dataJsonArray = jsonObject.getJSONArray("data");

            for (int i = 0; i < dataJsonArray.length(); i++) {
                TextLayer dataObject = new TextLayer();
                JSONObject json = dataJsonArray.getJSONObject(i);
                dataObject.setWidth(json.getInt("Id"));
                dataObject.setHeight(json.getInt("Cat_Id"));
                dataObject.setPadding(json.getInt("Application_Id"));
                dataObject.setText(json.getString("Theme_Name"));
                dataObject.setFontName(json.getString("Theme_Bundle"));
                dataObject.setCreateTime(json.getLong("bundle_size"));
                dataObject.setColor(json.getString("Thumnail_Big"));
                dataObject.setBackgroundColor(json.getString("Thumnail_Small"));
                dataObject.setKerning(json.getInt("Is_Preimum"));
                dataObject.setMaxLines(json.getInt("Status"));
                dataObject.setUnderline(json.getBoolean("isNewRealise"));
                dataObject.setFontAlias(json.getString("CreatedAt"));
                dataObject.setMaxLines2(json.getInt("CreatedBy"));
                dataObject.setFontStyle(json.getString("UpdatedAt"));
                String bundlenameArray = json.getString("Theme_Bundle");
                String bundlename = bundlenameArray.substring(bundlenameArray.lastIndexOf("/") + 1);
                dataObject.setShadow(bundlename);

                dataObject.setLeading(0);
                dataObject.setBold(false);
                boolean zipStatus = MediaUtils.fileExists(MediaUtils.getZipBundleDirectory(MyApplication.getApplication()) + File.separator + bundlename);
                dataObject.setItalic(zipStatus);

                dataObject.setImageUrl(MediaUtils.getZipBundleDirectory(MyApplication.getApplication()));
                dataObject.setImageName(MediaUtils.getUnzipThemePath(MyApplication.getApplication(), diskCachePath));

                dataReader.add(dataObject);
            }
            return dataReader;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike the list parsers, this never returns null. Each of sticker, text and bg is optional,
     * and an exception stops parsing but keeps the sections already set. For example, a failure in
     * text leaves stickers set but texts and background unset.
     */
    public static Project parseTemplate(String jsonString) {
        Project project = new Project();
        // Lists are attached only after their loop finishes, so a bad entry leaves that section
        // unset rather than half filled.
        List<Project.TextStyle> textContent = new ArrayList<>();
        List<Project.Sticker> stickerList = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            if (jsonObject.has("sticker")) {
                JSONArray stickerJsonArray = jsonObject.getJSONArray("sticker");
                for (int j = 0; j < stickerJsonArray.length(); j++) {
                    Project.Sticker sticker = new Project.Sticker();
                    JSONObject stickerJsonObject = stickerJsonArray.getJSONObject(j);
                    sticker.setLabel(stickerJsonObject.getString("Sticker_Name"));
                    sticker.setX(stickerJsonObject.getInt("X"));
                    sticker.setY(stickerJsonObject.getInt("Y"));
                    sticker.setWidth(stickerJsonObject.getInt("Width"));
                    sticker.setHeight(stickerJsonObject.getInt("Height"));
                    stickerList.add(sticker);
                }
                project.setStickers(stickerList);
            }

            if (jsonObject.has("text")) {
                JSONArray textJsonArray = jsonObject.getJSONArray("text");
                for (int i = 0; i < textJsonArray.length(); i++) {
                    Project.TextStyle text = new Project.TextStyle();
                    JSONObject textJsonObject = textJsonArray.getJSONObject(i);
                    text.setText(textJsonObject.getString("Text"));
                    text.setFontName(textJsonObject.getString("Text_Style"));
                    text.setColor(textJsonObject.getString("Text_Color"));
                    text.setTextSize(textJsonObject.getInt("Text_Size"));
                    text.setX(textJsonObject.getInt("X"));
                    text.setY(textJsonObject.getInt("Y"));
                    text.setOrientation(textJsonObject.getString("Type"));
                    text.setWidth(textJsonObject.getInt("Width"));
                    text.setHeight(textJsonObject.getInt("Height"));
                    // capital is stored as an int text case and letterSpacing as a double tracking
                    // ratio; getDouble also accepts integers such as 0.
                    text.setTextCase(textJsonObject.getInt("capital"));
                    text.setTrackingRatio(textJsonObject.getDouble("letterSpacing"));
                    textContent.add(text);
                }
                project.setTexts(textContent);
            }

            if (jsonObject.has("bg")) {
                JSONObject bgJsonObject = jsonObject.getJSONObject("bg");
                Project.Attribute attribute = new Project.Attribute();
                attribute.setName(bgJsonObject.getString("Bg_Name"));
                // The background is kept as a name and color pair in a Project.Attribute.
                attribute.setValue(bgJsonObject.getString("Bg_Color"));
                project.setImageData(attribute);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return project;
    }
}
