/*
 * Stand-in for com.github.HuanTanSheng:EasyPhotos (not served by any registry reachable here) (stubs/).
 */
package com.huantansheng.easyphotos.callback;

import com.huantansheng.easyphotos.models.album.entity.Photo;

public abstract class PuzzleCallback {
    public abstract void onResult(Photo photo);
}
