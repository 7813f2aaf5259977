/*
 * Shows a banner in the given container from one of two ad networks, picked at random with weights
 * read from stored settings, and switches to the other network if the first reports an error.
 * showAD resets two static flags and calls one loader. Each loader sets its own flag before
 * requesting and, on error, calls the other loader. A loader returns at once when its flag is
 * already set, so each network is tried at most once per showAD call and the chain ends after both
 * fail.
 */
package com.galtefen.basemoudle.adutil.manager;

import android.app.Activity;
import android.view.ViewGroup;

import com.galtefen.basemoudle.adutil.csj.CSJBannerUtil;
import com.galtefen.basemoudle.adutil.gdt.GDTBannerUtil;
import com.galtefen.basemoudle.adutil.manager.listener.OnADLoadListener;
import com.galtefen.basemoudle.base.BaseSplashActivity;
import com.galtefen.basemoudle.base.PositionId;
import com.galtefen.basemoudle.util.LOG;
import com.galtefen.basemoudle.util.SPUtil;
import com.galtefen.basemoudle.util.UserUtil;

public class BannerManager {
    /**
     * Set once GDT has been requested in the current showAD round; the CSJ error path reads it
     * through loadGDT, which stops the fallback from looping.
     */
    private static boolean gdtIsLoad = false;
    private static boolean csjIsLoad = false;

    public static void showAD(final Activity activity, final ViewGroup container) {
        //VIP 处理
        if (UserUtil.isVIP()) {
            return;
        }
        if (!BaseSplashActivity.isApplyQuanXian)
            return;
        gdtIsLoad = false;
        csjIsLoad = false;
        int gdt = (int) SPUtil.get(PositionId.SP_GDT_BANNER, 1);
        int csj = (int) SPUtil.get(PositionId.SP_CSJ_BANNER, 1);
        int range = gdt + csj;
        int random = RandomUtil.getRandom(range);
        LOG.e("广告日志", ">>>>>>>>>>>>>>>>>>>>   gdt" + gdt);
        LOG.e("广告日志", ">>>>>>>>>>>>>>>>>>>>   csj" + csj);
        // random is in 1..range, so GDT gets gdt out of every range draws: gdt 2 and csj 1 give
        // draws 1 and 2 to GDT and 3 to CSJ.
        if (random <= gdt) {
            loadGDT(activity, container);
        } else {
            loadCSJ(activity, container);
        }
    }

    private static void loadGDT(Activity activity, ViewGroup container) {
        if (!gdtIsLoad) {
            LOG.e("广告日志", " loadGDT banner ");
            gdtIsLoad = true;
            GDTBannerUtil.showBanner(activity, container, new OnADLoadListener() {
                @Override
                public void onError(String s) {
                    LOG.e("广告日志", " loadGDT banner onError " + s);
                    loadCSJ(activity, container);
                }
            });
        }
    }

    private static void loadCSJ(Activity activity, ViewGroup container) {
        if (!csjIsLoad) {
            csjIsLoad = true;
            LOG.d("广告日志", "csj banner广告加载");
            CSJBannerUtil.showBanner(activity, container, new OnADLoadListener() {
                @Override
                public void onError(String s) {
                    LOG.d("广告日志", "csj banner广告加载错误：" + s);
                    loadGDT(activity, container);
                }
            });
        }
    }
}
