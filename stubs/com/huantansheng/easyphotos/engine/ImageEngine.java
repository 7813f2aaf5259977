/*
 * Stand-in for com.github.HuanTanSheng:EasyPhotos (not served by any registry reachable here) (stubs/).
 * The image loader EasyPhotos is given; the puzzle asks it for each photo as a bitmap (off the main thread).
 */
package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public interface ImageEngine {
    Bitmap getCacheBitmap(Context context, Uri uri, int width, int height) throws Exception;
}
