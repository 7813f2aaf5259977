/*
 * Turns a Uri returned by the system file picker into a readable file path. A file: Uri gives its
 * path directly. A document Uri on the primary external volume maps to a path under external
 * storage, and one from the media provider is looked up through MediaStore's "_data" column; other
 * content Uris query "_data" on themselves. If none of these yields an existing file, the content
 * is copied into the app cache and the copy's path is returned. One instance is shared, holding
 * the application context, and getInstance replaces it when a different application context is
 * passed in.
 */
package com.elviza.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把系统文件选择器返回的 uri 转成文件路径
 */
public class FileChooseUtil {
    /**
     * Shared instance; getInstance rebuilds it when the stored application context differs from
     * the caller's.
     */
    private static FileChooseUtil instance;
    private final Context context;

    private FileChooseUtil(Context context) {
        // Keeps the application context so the shared instance does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    public static FileChooseUtil getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FileChooseUtil(context);
        }
        return instance;
    }

    /**
     * Returns null for a null uri, or when both the path lookup and the cache copy fail.
     */
    public String getChooseFileResultPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids have the form type:rest. For example, "primary:Download/a.mp4" splits
            // into "primary" and "Download/a.mp4", which gives <external storage>/Download/a.mp4.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && split.length > 1
                    && "primary".equalsIgnoreCase(split[0])) {
                path = Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                // The prefix picks the MediaStore table, and any prefix other than image or audio
                // is treated as video. The part after the colon is used as the row's _id, so
                // "video:42" queries _id=42 in the video table.
                Uri contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                path = getDataColumn(contentUri, "_id=?", new String[]{split[1]});
            }
        } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            path = getDataColumn(uri, null, null);
        }
        // This check also catches document Uris from other providers, where path is still null,
        // and paths that no longer exist on disk.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            // 取不到真实路径时复制到缓存目录
            path = copyToCache(uri);
        }
        return path;
    }

    /**
     * Returns the first row's "_data" value. It returns null when the cursor is null or empty,
     * when the column is missing, or when the query throws; try-with-resources closes the cursor
     * in every case.
     */
    private String getDataColumn(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_data");
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String copyToCache(Uri uri) {
        // Falls back to the current time in milliseconds when the Uri has no last segment.
        String name = uri.getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(System.currentTimeMillis());
        }
        // Uses the external cache when it is available and the internal cache otherwise. new
        // File(name).getName() keeps only the text after the last '/', so a segment such as
        // "primary:Download/a.mp4" is stored as a.mp4 directly in the cache directory. A later
        // copy with the same name overwrites it.
        File out = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(),
                new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            // openInputStream may return null, in which case there is nothing to copy and the
            // method returns null.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
