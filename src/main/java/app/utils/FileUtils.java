/*
 * Copies an asset or a file into a target folder, or unpacks a zip entry by entry, all through one
 * buffered copy routine. Every public method catches IOException and only prints it, so callers
 * get no sign that a copy failed or stopped partway.
 */
package app.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Copies and unpacks the content bundles.
 */
public class FileUtils {

    /** Copies the asset at assetPath to destDir/fileName. */
    public static void copyAssetToFile(Context context, String assetPath, String fileName, String destDir) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            writeTo(in, new File(destDir, fileName));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Unpacks every entry of the zip under dir. */
    public static void unzipBundle(File zip, File dir) {
        // Entries are written one after another from the same stream; each read loop in writeTo
        // ends at the end of the current entry, not of the whole zip.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    writeTo(in, target);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Copies the file to dir/name. */
    public static void copyFileFromCache(File source, String name, String dir) {
        try (InputStream in = new FileInputStream(source)) {
            writeTo(in, new File(dir, name));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Writes the stream to target; the caller closes the stream. */
    private static void writeTo(InputStream in, File target) throws IOException {
        // Creates missing parent folders, which nested zip entry paths need when no directory
        // entry came before them.
        target.getParentFile().mkdirs();
        // Only the output is closed here; closing the input would end the zip stream after its
        // first entry.
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
