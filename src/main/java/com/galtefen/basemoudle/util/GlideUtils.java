/*
 * Wraps common Glide calls for plain, circular and rounded-corner images, each tied to the given
 * context.
 */
package com.galtefen.basemoudle.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class GlideUtils {

    public static void loadImageView(Context context, String path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }

    public static void loadCircleImageView(Context context, String path, ImageView imageView) {
        Glide.with(context).load(path).apply(RequestOptions.circleCropTransform()).into(imageView);
    }

    /**
     * 圆角图片
     */
    public static void loadRadioImageView(Context context, String path, ImageView imageView) {
        // 6dp converted to pixels, rounded to the nearest whole number. At density 2.75: 16.5 +
        // 0.5 = 17.
        int radius = (int) (6 * context.getResources().getDisplayMetrics().density + 0.5f);
        // CenterCrop runs first, so the corners are rounded on the cropped image that fills the
        // view rather than on parts that would be cropped away.
        Glide.with(context).load(path).transform(new CenterCrop(), new RoundedCorners(radius)).into(imageView);
    }
}
