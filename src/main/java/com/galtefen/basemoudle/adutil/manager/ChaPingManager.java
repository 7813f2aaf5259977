/*
 * Shows an ad over the given activity from one of two networks chosen by stored weights, retrying
 * with the other network on error. showAD clears two static flags and picks a loader. Each loader
 * sets its flag before the request, and its error callback calls the other loader, which returns
 * early if already tried, so there is at most one attempt per network per call.
 */
package com.galtefen.basemoudle.adutil.manager;

import android.app.Activity;

import com.galtefen.basemoudle.adutil.csj.CSJChaPingUtil;
import com.galtefen.basemoudle.adutil.gdt.GDTChaPingUtil;
import com.galtefen.basemoudle.adutil.manager.listener.OnADLoadListener;
import com.galtefen.basemoudle.base.BaseSplashActivity;
import com.galtefen.basemoudle.base.PositionId;
import com.galtefen.basemoudle.util.LOG;
import com.galtefen.basemoudle.util.SPUtil;
import com.galtefen.basemoudle.util.UserUtil;

public class ChaPingManager {
    private static boolean gdtIsLoad = false;
    private static boolean csjIsLoad = false;

    public static void showAD(final Activity activity) {
        //VIP 处理
        if (UserUtil.isVIP()) {
            return;
        }
        if (!BaseSplashActivity.isApplyQuanXian)
            return;
        gdtIsLoad = false;
        csjIsLoad = false;
        // These are the same two weight keys SplashManager reads, so both screens share one split.
        int gdt = (int) SPUtil.get(PositionId.SP_GDT_SPLASH, 1);
        int csj = (int) SPUtil.get(PositionId.SP_CSJ_SPLASH, 1);
        int range = gdt + csj;
        int random = RandomUtil.getRandom(range);
        // With gdt 1 and csj 1 the draw is 1 or 2; 1 goes to GDT and 2 to CSJ.
        if (random <= gdt) {
            loadGDT(activity);
        } else {
            loadCSJ(activity);
        }
    }

    private static void loadGDT(Activity activity) {
        if (!gdtIsLoad) {
            LOG.e("广告日志", "  loadGDT 插屏广告 ");
            gdtIsLoad = true;
            GDTChaPingUtil.showAD(activity, new OnADLoadListener() {
                @Override
                public void onError(String s) {
                    LOG.e("广告日志", "  loadGDT 插屏广告 onError " + s);
                    loadCSJ(activity);
                }
            });
        }
    }

    private static void loadCSJ(Activity activity) {
        if (!csjIsLoad) {
            csjIsLoad = true;
            LOG.e("广告日志", "  loadCSJ 插屏广告 ");
            CSJChaPingUtil.showAD(activity, new OnADLoadListener() {
                @Override
                public void onError(String s) {
                    LOG.e("广告日志", "  loadCSJ 插屏广告 onError " + s);
                    loadGDT(activity);
                }
            });
        }
    }
}
