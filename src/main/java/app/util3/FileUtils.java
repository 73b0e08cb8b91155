/*
 * Resolves Uris to file paths and writes bitmaps, Okio sources and file copies to disk. Failure is
 * reported by return value ("", null or false) instead of an IOException. saveBitmap and
 * newShareImageFile name their files after the current time in AppConfig.imageDir.
 */
package app.util3;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import altitude.config.AppConfig;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class FileUtils {

    /** The file path behind a file: or content: Uri, or "" when it cannot be resolved. */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Any scheme other than file is looked up through the content resolver's DATA column.
            // No cursor, no row or a query failure all end in "".
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                return path == null ? "" : path;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor on every path, including the early return of a
            // found path.
            CursorUtils.closeCursor(cursor);
        }
        return "";
    }

    /** Saves the bitmap as a JPEG in AppConfig.imageDir and returns its path, or null on failure. */
    public static String saveBitmap(Bitmap bitmap) {
        // imageDir is joined without a separator, so it must end with one for the file to land
        // inside it.
        String path = AppConfig.imageDir + System.currentTimeMillis() + ".jpg";
        return saveBitmapToPath(bitmap, path) ? path : null;
    }

    public static boolean saveBitmapToPath(Bitmap bitmap, String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // The mkdirs result is not checked. If the directory is still missing, opening the
            // stream throws and false is returned.
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality is 90 of 100; compress returns false when encoding fails.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** A new, not yet written file in AppConfig.imageDir for an image to share. */
    public static File newShareImageFile() {
        File dir = new File(AppConfig.imageDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "share_" + System.currentTimeMillis() + ".jpg");
    }

    public static boolean writeSourceToFile(BufferedSource source, File file) {
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeAll(source);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyFile(File from, File to) {
        try (InputStream in = new FileInputStream(from);
             BufferedSink sink = Okio.buffer(Okio.sink(to))) {
            // The sink opens the target fresh, so an existing file at "to" is replaced. Both
            // streams close when the try block ends.
            sink.writeAll(Okio.source(in));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
