/*
 * Single shared ImageEngine for EasyPhotos. It loads a Uri through Glide into a Bitmap of the
 * requested size and blocks until the load completes.
 */
package com.elviza.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * EasyPhotos 的图片引擎：用 Glide 取得图片的 Bitmap（不能在主线程调用）
 */
public class EasyGlideEngine implements ImageEngine {
    private static EasyGlideEngine instance;

    private EasyGlideEngine() {
    }

    /**
     * Double-checked creation. The outer check avoids locking once the instance exists, and the
     * inner check keeps two threads that both saw null from building two instances.
     */
    public static EasyGlideEngine getInstance() {
        if (instance == null) {
            synchronized (EasyGlideEngine.class) {
                if (instance == null) {
                    instance = new EasyGlideEngine();
                }
            }
        }
        return instance;
    }

    @Override
    public Bitmap getCacheBitmap(Context context, Uri uri, int width, int height) throws Exception {
        // submit(width, height).get() blocks the calling thread until Glide finishes and throws if
        // the load fails, so callers must run it off the main thread.
        return Glide.with(context).asBitmap().load(uri).submit(width, height).get();
    }
}
