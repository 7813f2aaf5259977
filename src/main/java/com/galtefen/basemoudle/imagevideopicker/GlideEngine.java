/*
 * Gives the picture selector Glide-backed image loading for previews, folder covers and grid
 * thumbnails, all through one lazily created shared engine. Each method starts a Glide request
 * bound to the given context. The preview variant decodes to a Bitmap and uses its aspect ratio to
 * choose between the normal ImageView and a SubsamplingScaleImageView. It also reports the start
 * and end of loading through the optional callback.
 */
package com.galtefen.basemoudle.imagevideopicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * PictureSelector 的图片加载引擎（Glide）
 */
public class GlideEngine implements ImageEngine {
    /**
     * The engine holds no per-request state, so this one instance serves every caller once
     * createGlideEngine has built it.
     */
    private static GlideEngine instance;

    private GlideEngine() {
    }

    /**
     * Double-checked lazy creation: the unlocked check skips the lock once the instance exists,
     * and the locked check stops two threads that both saw null from each building an engine.
     */
    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            synchronized (GlideEngine.class) {
                if (instance == null) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 预览大图，长图交给 longImageView 显示
     */
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView,
                          final SubsamplingScaleImageView longImageView, final OnImageCompleteCallback callback) {
        if (callback != null) {
            callback.onShowLoading();
        }
        // Decodes to a Bitmap rather than a Drawable so the width and height can be compared
        // before choosing which view shows the image.
        Glide.with(context).asBitmap().load(url).into(new ImageViewTarget<Bitmap>(imageView) {
            @Override
            protected void setResource(@Nullable Bitmap resource) {
                // Loading is hidden as soon as a result arrives, even a null one, so the indicator
                // does not outlive the request.
                if (callback != null) {
                    callback.onHideLoading();
                }
                if (resource == null) {
                    return;
                }
                // An image counts as long only when its height is more than three times its width:
                // 1080x3500 is long (3500 > 3240), but 1080x3240 is not. Without a longImageView,
                // no image is long.
                boolean isLongImage = longImageView != null && resource.getHeight() > resource.getWidth() * 3;
                if (longImageView != null) {
                    longImageView.setVisibility(isLongImage ? View.VISIBLE : View.GONE);
                }
                // Exactly one of the two views is left visible, so the previous image cannot show
                // through the other one.
                getView().setVisibility(isLongImage ? View.GONE : View.VISIBLE);
                if (isLongImage) {
                    // Passes a fixed starting state (scale 0, center point 0,0, orientation 0)
                    // instead of keeping whatever state the view had for the previous image.
                    longImageView.setImage(ImageSource.bitmap(resource), new ImageViewState(0, new PointF(0, 0), 0));
                } else {
                    getView().setImageBitmap(resource);
                }
            }

            @Override
            public void onLoadFailed(@Nullable android.graphics.drawable.Drawable errorDrawable) {
                // Keeps the base behaviour of showing errorDrawable, and also hides the loading
                // indicator.
                super.onLoadFailed(errorDrawable);
                if (callback != null) {
                    callback.onHideLoading();
                }
            }
        });
    }

    @Override
    public void loadFolderImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Folder covers request 180x180 center-cropped, and sizeMultiplier 0.5 halves that to
        // about 90x90 to keep these small images cheap.
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().sizeMultiplier(0.5f).into(imageView);
    }

    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Grid cells use a fixed 200x200 center crop, so every thumbnail is the same square size
        // whatever the source dimensions.
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
    }
}
