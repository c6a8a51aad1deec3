package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Locale;

/**
 * Stand-in for the device's media store (authority "media"), which Robolectric does not serve.
 * Each call indexes the image files on the device's external storage into an in-memory SQLite
 * table, so the app's MediaStore image queries (selection, arguments, order) run on real rows
 * (".../thumbnails" uris read an empty thumbnails table);
 * delete removes the files of the matching rows; openFile hands out a row's file. The host (the
 * start code, the tests) registers it, as Android does for the system provider.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final String COLUMNS = "_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _display_name TEXT,"
            + " mime_type TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER, datetaken INTEGER,"
            + " bucket_id INTEGER, bucket_display_name TEXT";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (" + COLUMNS + ")");
        // The thumbnails table stays empty: the stand-in makes no thumbnails, so readers use the image.
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, image_id INTEGER, kind INTEGER, width INTEGER, height INTEGER)");
        return true;
    }

    /** Re-reads the image files of the external storage into the table. */
    private void index() {
        // Unlike the system media store, which serves an index kept by the media scanner, every
        // query here drops all image rows and rescans the external storage, so added or removed
        // files show at once.
        db.delete("images", null, null);
        scan(Environment.getExternalStorageDirectory());
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
                continue;
            }
            String mime = mimeType(file.getName());
            if (mime == null) {
                continue;
            }
            String name = file.getName();
            ContentValues row = new ContentValues();
            row.put("_id", idOf(file));
            row.put("_data", file.getAbsolutePath());
            row.put("title", name.substring(0, name.lastIndexOf('.')));
            row.put("_display_name", name);
            row.put("mime_type", mime);
            row.put("_size", file.length());
            row.put("date_added", file.lastModified() / 1000);
            row.put("date_modified", file.lastModified() / 1000);
            row.put("datetaken", file.lastModified());
            row.put("bucket_id", file.getParentFile().getAbsolutePath().hashCode());
            row.put("bucket_display_name", file.getParentFile().getName());
            db.insert("images", null, row);
        }
    }

    private static long idOf(File file) {
        // The provider does not assign ids: each id is the path's hashCode masked to a
        // non-negative value, so a file keeps its id across rescans.
        return file.getAbsolutePath().hashCode() & 0x7fffffffL;
    }

    private static String mimeType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        // Only these four image types are indexed; the system store indexes other image formats as
        // well.
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".webp")) return "image/webp";
        if (lower.endsWith(".gif")) return "image/gif";
        return null;
    }

    /** Adds the row id of a ".../media/<id>" uri to the selection, as a parameter. */
    private static String where(Uri uri, String selection) {
        if (!isItem(uri)) {
            return selection;
        }
        return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    /** The selection's arguments, then the row id of a ".../media/<id>" uri. */
    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (!isItem(uri)) {
            return selectionArgs;
        }
        String[] args = selectionArgs == null ? new String[1] : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
        args[args.length - 1] = String.valueOf(ContentUris.parseId(uri));
        return args;
    }

    private static boolean isItem(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+");
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Glide's threads query too: index and read the rows under one lock (getCount fills the cursor).
        index();
        String table = uri.getPathSegments().contains("thumbnails") ? "thumbnails" : "images";
        Cursor cursor = db.query(table, projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.getCount();
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = 0;
        try (Cursor cursor = query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            while (cursor.moveToNext()) {
                // The system store removes both the rows and their files; here only the files are
                // deleted and counted, and their rows go at the next query's rescan.
                if (new File(cursor.getString(0)).delete()) {
                    deleted++;
                }
            }
        }
        return deleted;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!isItem(uri) || !cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return isItem(uri) && cursor.moveToFirst() ? cursor.getString(0) : "vnd.android.cursor.dir/image";
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The system store accepts new media rows and updates; this one rejects every insert and
        // update.
        throw new UnsupportedOperationException("the app inserts no media rows");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app updates no media rows");
    }

    /** The authority the host registers this provider under. */
    public static final String AUTHORITY = MediaStore.AUTHORITY;
}
