package ph.raltafen.raltaFen.Models.Managers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.pelvalin.core.Services.FileUtils;

import java.io.File;
import java.util.Locale;

/**
 * Describes local files picked for chat attachments: path, name, extension, MIME type and a
 * video thumbnail.
 */
public class FileManager {

    private static final String TAG = "FileManager";

    private FileManager() {
    }

    /**
     * MIME type guessed from the file name's extension, e.g. "application/pdf". Null when the file
     * is null or the extension is missing or unknown.
     */
    public static String getMimeType(File file) {
        if (file == null) return null;

        String extension = getExtension(file.getName());
        if (extension.isEmpty()) return null;

        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1).toLowerCase(Locale.US));
    }

    /**
     * The file behind uri, or null when no readable path can be found for it.
     */
    public static File getFile(Context context, Uri uri) {
        String path = getPath(context, uri);

        return path != null ? new File(path) : null;
    }

    /**
     * Readable path for a file or content URI; see FileUtils.getPath. Null for a null uri.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null || context == null) return null;

        return FileUtils.getPath(uri, context);
    }

    /**
     * Display name the provider gives for uri, else the last segment of its path.
     */
    public static String getFileName(Context context, Uri uri) {
        if (uri == null) return null;

        if (context != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index >= 0 && !cursor.isNull(index)) return cursor.getString(index);
                }
            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage());
            } finally {
                if (cursor != null) cursor.close();
            }
        }

        String path = uri.getPath();
        if (path == null) return uri.getLastPathSegment();

        return new File(path).getName();
    }

    /**
     * Extension of the last path segment with its leading dot and original case, e.g. ".pdf".
     * Empty when there is none.
     */
    public static String getExtension(String path) {
        if (path == null) return "";

        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot <= 0 || dot == name.length() - 1) return "";

        return name.substring(dot);
    }

    /**
     * Small thumbnail of the video at path, or null when the path is missing or no frame can be
     * read.
     */
    @SuppressWarnings("deprecation")
    public static Bitmap getThumbnailImage(String path) {
        if (path == null) return null;

        try {
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            return null;
        }
    }
}
