/*
 * Stand-in for com.youth.banner:banner 1.x (not served by any registry reachable here) (stubs/).
 * The loader the Banner asks to show each image: subclasses implement displayImage.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
