/*
 * Stand-in for com.github.HuanTanSheng:EasyPhotos (not served by any registry reachable here) (stubs/).
 */
package com.huantansheng.easyphotos.callback;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

public abstract class SelectCallback {
    public abstract void onResult(ArrayList<Photo> photos, boolean isOriginal);

    public void onCancel() {
    }
}
