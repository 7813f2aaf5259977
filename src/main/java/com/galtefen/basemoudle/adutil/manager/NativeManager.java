/*
 * Fills the given container with a native ad from one of two networks, picked by weights stored
 * under the native keys, and falls back to the other network on error. showAD resets two static
 * flags and calls one loader. Each loader sets its flag before requesting, and its error callback
 * calls the other. The flag check at the top of each loader is what ends the fallback: after both
 * networks have failed, no further request is made.
 */
package com.galtefen.basemoudle.adutil.manager;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.galtefen.basemoudle.adutil.csj.CSJNativeUtil;
import com.galtefen.basemoudle.adutil.gdt.GDTNativeUtil;
import com.galtefen.basemoudle.adutil.manager.listener.OnADLoadListener;
import com.galtefen.basemoudle.base.BaseSplashActivity;
import com.galtefen.basemoudle.base.PositionId;
import com.galtefen.basemoudle.util.LOG;
import com.galtefen.basemoudle.util.SPUtil;
import com.galtefen.basemoudle.util.UserUtil;

public class NativeManager {
    private static boolean gdtIsLoad = false;
    private static boolean csjIsLoad = false;

    public static void showAD(final FragmentActivity activity, final ViewGroup container) {
        //VIP 处理
        if (UserUtil.isVIP()) {
            return;
        }
        if (!BaseSplashActivity.isApplyQuanXian)
            return;
        // Without this reset, flags left set by an earlier call would skip networks in this one.
        gdtIsLoad = false;
        csjIsLoad = false;
        int gdt = (int) SPUtil.get(PositionId.SP_GDT_NATIVE, 1);
        int csj = (int) SPUtil.get(PositionId.SP_CSJ_NATIVE, 1);
        int range = gdt + csj;
        int random = RandomUtil.getRandom(range);
        // If both weights are 0, range is 0, the draw is 0, and GDT is chosen.
        if (random <= gdt) {
            loadGDT(activity, container);
        } else {
            loadCSJ(activity, container);
        }
    }

    private static void loadGDT(FragmentActivity activity, ViewGroup container) {
        if (!gdtIsLoad) {
            gdtIsLoad = true;
            LOG.e("广告日志", " 广点通Native广告 load");
            GDTNativeUtil.showAD(activity, container, new OnADLoadListener() {
                @Override
                public void onError(String s) {
                    LOG.e("广告日志", " 广点通Native onError " + s);
                    loadCSJ(activity, container);

                }
            });
        }
    }

    private static void loadCSJ(FragmentActivity activity, ViewGroup container) {
        if (!csjIsLoad) {
            csjIsLoad = true;
            LOG.e("广告日志", " 穿山甲Native广告----LOAD");
            CSJNativeUtil.showAD(activity, container, new OnADLoadListener() {
                @Override
                public void onError(String s) {
                    LOG.e("广告日志", " 穿山甲Native广告---onError:" + s);
                    loadGDT(activity, container);

                }
            });
        }
    }
}
