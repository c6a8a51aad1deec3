/*
 * Reads and writes JSON text files under the app's data directory and turns downloaded background
 * lists into model objects. Each directory helper builds a path beside the files directory and
 * creates the folder if it is missing. The read and save methods join that folder with the given
 * name plus a .json extension. Failures are printed and swallowed: reads and parsers return null,
 * and saves return silently. parseFrameCategories resolves each image to a PNG in the BG_Changer
 * folder from getEldeRoDir, which reaches the Context through MyApplication instead of a
 * parameter.
 */
package app.storage;

import android.content.Context;

import eldero.model.BgItem;
import eldero.model.BgPayload;

import com.landerex.nameart.piclab.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileStorage {

    /**
     * Mutable static: changing it moves the folder that getJsonDir, saveJson and readJson use for
     * all callers.
     */
    public static String jsonFolderName = "json_files";

    public static String getJsonDir(Context context){
        // getFilesDir().getParent() is the app's data root, so the folder sits beside files rather
        // than inside it. mkdir creates only this last level, which is enough because that root
        // already exists.
        String jsonDir = context.getFilesDir().getParent() +File.separator+jsonFolderName;
        File file = new File(jsonDir);
        if (!file.exists()){
            file.mkdir();
        }
        return file.getAbsolutePath().toString();

    }

    /**
     * Overwrites any existing file of the same name, since FileWriter opens without append.
     * try-with-resources closes the writer even when write fails, and the outer catch then logs
     * the error.
     */
    public static void saveJson(Context context , String content , String fileName){
        try {
            String dir = getJsonDir(context);
            try (FileWriter writer = new FileWriter(dir + File.separator + fileName + ".json")) {
                writer.write(content);
                writer.flush();
            }
            } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Unlike readThemeFile there is no exists check, so a missing file throws
     * FileNotFoundException, which is logged, and null is returned.
     */
    public static String readJson(Context context, String fileName){
        try {
            String dir = getJsonDir(context);
            File file = new File(dir+File.separator+fileName+".json");
            FileInputStream is = new FileInputStream(file);
            // The buffer is sized from available(), which for a local file stream is the remaining
            // length, and the bytes are decoded with the platform default charset.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String text = new String(buffer);
            return text;
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;


    }

    /**
     * Returns null when the input is null or when any entry lacks a required key or has the wrong
     * type, discarding entries already built. An entry whose image path leaves the folder is
     * dropped on its own instead.
     */
    public static ArrayList<BgItem> parseFrameCategories(String fileContent) {
        final ArrayList<BgItem> categoriesList = new ArrayList<>();
        // Resolved once before the loop. getEldeRoDir also creates the folder, so it exists even
        // when the input is null.
        String eldeRoDir = new File(FileStorage.getEldeRoDir()).getAbsolutePath();
        if (fileContent != null) {
            JSONArray dataJsonArray = null;
            try {
                dataJsonArray = new JSONArray(fileContent);

                for (int i = 0; i < dataJsonArray.length(); i++) {
                    JSONObject obj = dataJsonArray.getJSONObject(i);
                    BgItem categoryObj = new BgItem();
                    categoryObj.setChildCategoryId(obj.getInt("Child_Frame_Category_Id"));
                    categoryObj.setCategoryId(obj.getString("FrameCategory_Id"));
                    categoryObj.setStatus(obj.getString("Status"));
                    categoryObj.setImgName(obj.getString("Img_name"));
                    categoryObj.setThumbnailImg(obj.getString("thumbnail_img"));
                    categoryObj.setImgFullUrl(obj.getString("Img_full_url"));
                    categoryObj.setHorizontal(obj.getString("IsHorizontal"));

                    String imgName = obj.getString("Img_name");
                    // Example: Img_name "a" gives BG_Changer/a.png and is kept, while "../x"
                    // resolves to asset_theme_data/x.png, fails the prefix test, and is skipped
                    // before being added.
                    if (!isInsideDir(new File(eldeRoDir), new File(eldeRoDir, imgName + ".png"))) {
                        continue;
                    }
                    categoryObj.setFilePath(eldeRoDir + "" + File.separator + imgName + ".png");
                    categoriesList.add(categoryObj);
                }
                return categoriesList;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Compares canonical paths so ".." segments and symbolic links are resolved first. The
     * trailing separator stops a sibling such as BG_Changer2 from matching BG_Changer, and the dir
     * itself never counts as inside. An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Any exception is logged and the computed path is still returned, or an empty string if the
     * failure came before assignment. mkdirs also creates asset_theme_data when needed.
     */
    public static String getThemeDir(Context context, String theme) {
        String dir = "";
        try {
            dir = context.getFilesDir().getParent() +
                    File.separator + "asset_theme_data" +File.separator + theme;

            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return dir;
    }
    public static String getEldeRoDir() {
        String dir = MyApplication.getApplication().getFilesDir().getParent() + "" + File.separator
                + "asset_theme_data" + File.separator + "BG_Changer";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }

        return dir;
    }

    /**
     * Builds the path with a literal slash; the per-theme folders from getThemeDir live beneath
     * this root.
     */
    public static String getThemeRootDir(Context context) {
        String dir = "";
        try {
            dir = context.getFilesDir().getParent() + "/asset_theme_data";

            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dir;
    }

    /**
     * Same null contract as parseFrameCategories, but every entry is kept, and FrameCategory_Id is
     * read as an int here while parseFrameCategories reads it as a string.
     */
    public static ArrayList<BgPayload> parseCategories(String fileContent) {
        final ArrayList<BgPayload> categoriesList = new ArrayList<>();
        if (fileContent != null) {
            JSONArray dataJsonArray = null;
            try {
                dataJsonArray = new JSONArray(fileContent);

                for (int i = 0; i < dataJsonArray.length(); i++) {
                    JSONObject obj = dataJsonArray.getJSONObject(i);
                    BgPayload categoryObj = new BgPayload();
                    categoryObj.setCategoryId(obj.getInt("FrameCategory_Id"));
                    categoryObj.setCategoryName(obj.getString("Category_Name"));
                    categoriesList.add(categoryObj);
                }
                return categoriesList;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;
    }
    /**
     * Returns null without throwing when the file is absent, because of the exists check.
     * readThemeJson below behaves the same, with a literal slash in the path.
     */
    public static String readThemeFile(Context context, String fileName, String theme){
        try {
            String dir = getThemeDir(context, theme);
            File file = new File(dir+File.separator+fileName+".json");
            if (file.exists()) {
                FileInputStream is = new FileInputStream(file);
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                String text = new String(buffer);
                return text;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static String readThemeJson(Context context, String fileName, String theme){
        try {
        String dir = getThemeDir(context,theme);
            File file = new File(dir+"/"+fileName+".json");
            if (file.exists()) {
                FileInputStream is = new FileInputStream(file);
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                String text = new String(buffer);
                return text;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads from the asset_theme_data root itself and is the counterpart of saveRootJson.
     */
    public static String readRootJson(Context context, String fileName){
        try {
            String dir = getThemeRootDir(context);
            File file = new File(dir+"/"+fileName+".json");
            if (file.exists()) {
                FileInputStream is = new FileInputStream(file);
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                String text = new String(buffer);
                return text;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * saveThemeJson and saveThemeFile write the same path, so either one overwrites what the other
     * saved.
     */
    public static void saveThemeJson(Context context , String content , String fileName, String theme){
        try {
            String dir = getThemeDir(context,theme);
            try (FileWriter writer = new FileWriter(dir + File.separator + fileName + ".json")) {
                writer.write(content);
                writer.flush();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void saveRootJson(Context context , String content , String fileName){
        try {
        String dir = getThemeRootDir(context);
            try (FileWriter writer = new FileWriter(dir + File.separator + fileName + ".json")) {
                writer.write(content);
                writer.flush();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void saveThemeFile(Context context , String content , String fileName, String theme){
        try {
            String dir = getThemeDir(context,theme);
            try (FileWriter writer = new FileWriter(dir + File.separator + fileName + ".json")) {
                writer.write(content);
                writer.flush();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
