/*
 * Resolves picked URIs to local paths and writes bitmaps to disk, holding no state but the log
 * tag. getPath tries the cheapest source first: a file or scheme-less URI gives its own path, and
 * a content URI goes through _getDocumentPath or a direct _getDataColumn query. Only when those
 * give no readable file does _copyToCache stream the bytes into cache/uploads. saveBitmap walks a
 * chain of folders, each checked and created by _isWritableDirectory, before writing. Lookup
 * failures are logged and become null, while saveBitmap reports its failures as IOException.
 */
package com.pelvalin.core.Services;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ph.raltafen.raltaFen.Models.Managers.FileManager;

/**
 * File helpers for uploads and saved images: turning a picked URI into a readable file path and
 * writing bitmaps to storage.
 */
public class FileUtils {

    /**
     * Provider query and copy errors are caught and swallowed, so this log is the only place they
     * show.
     */
    private static final String TAG = "FileUtils";

    /**
     * Only static helpers; the private constructor keeps the class from being instantiated.
     */
    private FileUtils() {
    }

    /**
     * Readable file path for a file or content URI, so it can be uploaded. Documents and media
     * items are resolved to their storage path when the provider exposes one; otherwise the
     * content is copied into the app cache and the copy's path is returned. Null when the URI
     * cannot be read.
     */
    public static String getPath(Uri uri, Context context) {
        if (uri == null || context == null) return null;

        String scheme = uri.getScheme();

        // A URI with no scheme, e.g. "/sdcard/a.jpg", is taken as a bare path and returned as is,
        // like a file URI, with no readability check.
        if (scheme == null || ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }

        // Any scheme other than file or content gives null, without trying the cache copy.
        if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) return null;

        String path = null;

        // A provider lookup that throws only loses the direct path; control falls through to the
        // cache copy.
        try {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                path = _getDocumentPath(uri, context);
            } else {
                path = _getDataColumn(context, uri, null, null);
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }

        // A reported path is used only when the file there can be read; otherwise, and when no
        // path was found, the content is copied, e.g. a document whose provider has no data column
        // ends up in cache/uploads.
        if (path != null && new File(path).canRead()) return path;

        return _copyToCache(uri, context);
    }

    /**
     * Writes bitmap as a PNG, so transparency is kept, into the public folder of the given type
     * (e.g. Environment.DIRECTORY_PICTURES), or the app's own folder of that type when the public
     * one cannot be written. The file is named after name and the current time. quality is handed
     * to Bitmap.compress, which ignores it for PNG. Returns the file URI of the saved image.
     */
    public static Uri saveBitmap(Context context, Bitmap bitmap, int quality, String name, String directoryType) throws IOException {
        // Checked before any folder is created, so a missing bitmap leaves no new folder behind.
        if (bitmap == null) throw new IOException("No image to save.");

        File directory = Environment.getExternalStoragePublicDirectory(directoryType);
        // Fallback order: public folder, then the app's external folder, then a subfolder named
        // directoryType under the internal files folder. Without a context only the public folder
        // is tried.
        if (!_isWritableDirectory(directory) && context != null) {
            directory = context.getExternalFilesDir(directoryType);
            if (!_isWritableDirectory(directory)) {
                directory = new File(context.getFilesDir(), directoryType);
            }
        }

        // The internal folder was assigned but not yet checked, so this call creates and checks it
        // before use.
        if (directory == null || !_isWritableDirectory(directory)) {
            throw new IOException("No writable folder for " + directoryType);
        }

        // Locale.US keeps the digits ASCII; e.g. name "receipt" saved at 15:04:05 gives
        // receipt_<yyyyMMdd>_150405.png.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(directory, name + "_" + timestamp + ".png");

        OutputStream outputStream = new FileOutputStream(file);
        try {
            // quality is clamped to 0..100, the range compress accepts, e.g. 150 becomes 100 and
            // -5 becomes 0. A false return is reported as IOException, and the finally still
            // closes the stream.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, Math.max(0, Math.min(quality, 100)), outputStream)) {
                throw new IOException("Cannot write " + file.getPath());
            }
            outputStream.flush();
        } finally {
            outputStream.close();
        }

        return Uri.fromFile(file);
    }

    /**
     * Creates the folder and its parents when missing. True only for an existing directory that
     * can be written; null, e.g. when external storage is unavailable, gives false.
     */
    private static boolean _isWritableDirectory(File directory) {
        if (directory == null) return false;
        if (!directory.exists() && !directory.mkdirs()) return false;

        return directory.isDirectory() && directory.canWrite();
    }

    /**
     * Maps a document URI to a path by its authority. Null sends getPath to the cache copy, and
     * unknown authorities are queried for a data column directly.
     */
    private static String _getDocumentPath(Uri uri, Context context) {
        String authority = uri.getAuthority();
        String documentId = DocumentsContract.getDocumentId(uri);

        if ("com.android.externalstorage.documents".equals(authority)) {
            // IDs look like "primary:DCIM/a.jpg"; the limit of 2 keeps any later colons in the
            // path part. Only the primary volume is mapped, so another volume's ID gives null.
            String[] split = documentId.split(":", 2);
            if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            return null;
        }

        if ("com.android.providers.downloads.documents".equals(authority)) {
            // A "raw:" ID carries the path itself, e.g. "raw:/storage/emulated/0/Download/a.pdf"
            // gives the text after the four-character prefix.
            if (documentId.startsWith("raw:")) return documentId.substring(4);

            try {
                // Otherwise the ID must be numeric and is appended to the public downloads URI; a
                // non-numeric ID gives null.
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId));
                return _getDataColumn(context, contentUri, null, null);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        if ("com.android.providers.media.documents".equals(authority)) {
            // IDs look like "image:42": the type picks the MediaStore table and the number is
            // matched against _ID, e.g. "video:7" queries the video table for _ID 7. Unknown types
            // use the generic files table.
            String[] split = documentId.split(":", 2);
            if (split.length < 2) return null;

            Uri contentUri;
            switch (split[0]) {
                case "image":
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    break;
                case "video":
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    break;
                case "audio":
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    break;
                default:
                    contentUri = MediaStore.Files.getContentUri("external");
                    break;
            }

            return _getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
        }

        return _getDataColumn(context, uri, null, null);
    }

    /**
     * Returns the DATA column of the first row, or null for no row, no such column, a null value
     * or a failed query. The cursor is closed in every case.
     */
    private static String _getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0 && !cursor.isNull(index)) return cursor.getString(index);
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }

        return null;
    }

    /**
     * Copies the content behind uri into the app cache, keeping its display name when the
     * provider gives one.
     */
    private static String _copyToCache(Uri uri, Context context) {
        ContentResolver resolver = context.getContentResolver();
        String name = FileManager.getFileName(context, uri);

        if (name == null || name.isEmpty()) {
            // Without a display name, the name comes from the current time and the MIME type's
            // extension, e.g. image/png gives upload_<millis>.png; an unknown type gets no
            // extension.
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
            name = "upload_" + System.currentTimeMillis() + (extension != null ? "." + extension : "");
        }

        File directory = new File(context.getCacheDir(), "uploads");
        // A cache folder that cannot be created gives null, which getPath returns.
        if (!directory.exists() && !directory.mkdirs()) return null;

        // Only the last path segment is kept, e.g. "../x.jpg" becomes "x.jpg", so the file stays
        // inside cache/uploads.
        File file = new File(directory, new File(name).getName());

        try {
            InputStream inputStream = resolver.openInputStream(uri);
            if (inputStream == null) return null;

            OutputStream outputStream;
            try {
                outputStream = new FileOutputStream(file);
            } catch (IOException e) {
                inputStream.close();
                throw e;
            }
            try {
                byte[] buffer = new byte[8192];
                int read;
                // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
            } finally {
                // Both streams are closed even when a read or write fails; the error then reaches
                // the outer catch, which returns null instead of the partly written path.
                outputStream.close();
                inputStream.close();
            }

            return file.getPath();
        } catch (Exception e) {
            Log.e(TAG, "Cannot copy " + uri + ": " + e.getMessage());
            return null;
        }
    }
}
