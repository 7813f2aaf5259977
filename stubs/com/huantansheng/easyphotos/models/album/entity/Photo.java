/*
 * Stand-in for com.github.HuanTanSheng:EasyPhotos (not served by any registry reachable here) (stubs/).
 * A picked or made photo: name, uri, file path, size in pixels, mime type.
 */
package com.huantansheng.easyphotos.models.album.entity;

import android.net.Uri;

public class Photo {
    public String name;
    public Uri uri;
    public String path;
    public int width;
    public int height;
    public String type;

    public Photo(String name, Uri uri, String path, int width, int height, String type) {
        this.name = name;
        this.uri = uri;
        this.path = path;
        this.width = width;
        this.height = height;
        this.type = type;
    }
}
