/*
 * Image loader for Banner that hands each item, whatever its type, straight to Glide, which
 * resolves the model at runtime and loads it into the given ImageView.
 */
package com.elviza.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner 的图片加载器：用 Glide 加载图片（资源 id、地址或文件）
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}
