/*
 * Asks the media scanner to index one saved file so gallery apps can see it. A null context or an
 * empty path does nothing.
 */
package com.elviza.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

public class FileUtil {

    /**
     * 通知相册扫描新保存的文件
     */
    public static void ablumUpdate(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        // The scan runs asynchronously, so the application context is passed to avoid tying it to
        // an Activity. The null MIME type and null callback mean the type is not given and no
        // completion notice is delivered.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
