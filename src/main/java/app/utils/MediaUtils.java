/*
 * Static helpers and static state shared across screens: bitmaps handed from one screen to the
 * next, folder paths under the app's files directory, toasts, dp conversion and placeholder
 * drawables. Every folder getter goes through folder, which creates the directory on each call
 * before returning its absolute path, so callers can write into the result at once. Zips are kept
 * under files/zip_bundles/<type> and unpacked content under files/themes/<type>.
 */
package app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.Toast;

import com.yourname.pub.camera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import keyboard.util.NetworkUtils;

/**
 * Shared media state (bitmaps handed between screens), folders of the downloaded and unpacked
 * bundles, and small view helpers.
 */
public class MediaUtils {

    /**
     * Static, so a bitmap held here stays in memory until the field is overwritten or cleared.
     */
    public static Bitmap cachedBitmap;
    public static Bitmap previewBitmap;
    public static Bitmap overlayBitmap;

    /** App id of the background changer's categories on the content server. */
    public static String compressionQuality = "92";
    public static String cutPhotosDir = "cut_photos";
    public static String cutPhotosFolder = "eldeRo";
    public static String folderPath = "";

    /** 1 when my creations was opened from settings (its back returns there). */
    public static int counter = 0;
    /** Hours a cached background list stays fresh. */
    public static int gridSpan = 3;
    public static int selectedIndex = 0;

    private static final int[] PLACEHOLDER_COLORS = {0xFFE57373, 0xFF64B5F6, 0xFF81C784, 0xFFFFB74D, 0xFFBA68C8, 0xFF4DB6AC};
    private static final Random random = new Random();

    /**
     * isNetworkAvailable and isOnline both return NetworkUtils.isNetworkAvailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isOnline(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showNoInternetToast(Context context) {
        showToast(context, context.getString(R.string.internet_not_avail));
    }

    public static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel: 10 dp at density 2.75 is 27.5 and rounds to 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** A round seek bar thumb that shows the progress value. */
    public static Drawable createSeekBarThumb(Activity activity, int progress) {
        int size = dpToPx(activity, 28);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF6200EE);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size * 0.4f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down and centres the digits vertically in the circle.
        canvas.drawText(String.valueOf(progress), size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
        return new BitmapDrawable(activity.getResources(), bitmap);
    }

    public static GradientDrawable createGradientDrawable(Context context) {
        // The two picks are independent and may be equal, which gives a flat fill; the context
        // argument is not used.
        int first = PLACEHOLDER_COLORS[random.nextInt(PLACEHOLDER_COLORS.length)];
        int second = PLACEHOLDER_COLORS[random.nextInt(PLACEHOLDER_COLORS.length)];
        return new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{first, second});
    }

    public static Drawable getRandomColorDrawable() {
        return new ColorDrawable(PLACEHOLDER_COLORS[random.nextInt(PLACEHOLDER_COLORS.length)]);
    }

    /** Scales to fit inside width x height, keeping the aspect ratio. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // The smaller ratio wins so both sides fit: 400x200 into 100x100 gives scale 0.25 and
        // 100x50. Math.max keeps each side at least one pixel, since createScaledBitmap rejects a
        // zero size.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** Saves the bitmap as a PNG in the app's folder dir/folder. */
    public static void saveImage(Activity activity, Bitmap bitmap, String dir, String folder) {
        // The path is relative to the app's private files directory, and mkdirs creates both
        // levels if they are missing.
        File target = new File(activity.getFilesDir(), dir + File.separator + folder);
        target.mkdirs();
        // The name comes from the current time in milliseconds, so two saves in the same
        // millisecond write the same file. PNG is lossless, so the quality value 100 has no
        // effect, and errors are only printed.
        try (FileOutputStream out = new FileOutputStream(new File(target, "IMG_" + System.currentTimeMillis() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Creates the directory and any parents on each call; a failed mkdirs is not reported, so the
     * returned path may not exist.
     */
    private static String folder(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Where downloaded and bundled zips are kept. */
    public static String getZipBundleDirectory(Context context) {
        return folder(new File(context.getFilesDir(), "zip_bundles"));
    }

    public static String getZipBundlePath(Context context, String type) {
        return folder(new File(getZipBundleDirectory(context), type));
    }

    /**
     * Returns the same folder as getZipBundlePath.
     */
    public static String getRootPath(Context context, String type) {
        return getZipBundlePath(context, type);
    }

    /** Where the zips are unpacked. */
    public static String getUnzipThemesDirectory(Context context) {
        return folder(new File(context.getFilesDir(), "themes"));
    }

    public static String getUnzipThemesPath(Context context, String type) {
        return folder(new File(getUnzipThemesDirectory(context), type));
    }

    /**
     * Returns the same folder as getUnzipThemesPath.
     */
    public static String getUnzipThemePath(Context context, String type) {
        return getUnzipThemesPath(context, type);
    }

    /** The callers add the category's own folder; downloads of the type unpack into the same one. */
    public static String getThemeFolderPath(Context context, String type, String name) {
        return getUnzipThemesPath(context, type);
    }

    /**
     * Returns the same path as getThemeFolderPath.
     */
    public static String getCategoryPath(Context context, String type, String name) {
        return getThemeFolderPath(context, type, name);
    }

    /** Backgrounds the user imported from the gallery. */
    public static String getBgImagesDirectory(Activity activity) {
        return folder(new File(activity.getFilesDir(), "bg_images"));
    }

    /** Stickers the user imported from the gallery. */
    public static String getStickerImagesDirectory(Activity activity) {
        return folder(new File(activity.getFilesDir(), "sticker_images"));
    }
}
