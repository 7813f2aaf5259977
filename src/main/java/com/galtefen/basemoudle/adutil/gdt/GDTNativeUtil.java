/*
 * Forwards a native ad request for the given container to UtilAd.showCustomAd when the stored
 * native switch is non-zero, and otherwise reports failure to the listener at once.
 */
package com.galtefen.basemoudle.adutil.gdt;

import android.app.Activity;
import android.view.ViewGroup;

import com.galtefen.basemoudle.adutil.manager.listener.OnADLoadListener;
import com.galtefen.basemoudle.gdt.UtilAd;
import com.galtefen.basemoudle.base.PositionId;
import com.galtefen.basemoudle.util.SPUtil;

/*
 * 自渲染广告展示位
 */
public class GDTNativeUtil {
    public static void showAD(Activity activity, ViewGroup bannerParent, OnADLoadListener loadFaildListener) {
        boolean isGDTADShow = (Integer) SPUtil.get(PositionId.SP_GDT_NATIVE, 0) != 0;
        if (!isGDTADShow) {
            //后台开关关闭，直接回调失败
            loadFaildListener.onError("");
            return;
        }
        UtilAd.showCustomAd(bannerParent, activity, loadFaildListener);
    }
}
