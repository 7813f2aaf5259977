/*
 * Loads one interstitial express ad and shows it over the given Activity once it renders. The gate
 * reads SP_CSJ_SPLASH, the same stored switch the splash ad uses, so both are turned on or off
 * together. The ad kept from the previous call is destroyed first. Load errors, an empty result
 * and render failures reach the caller through onError. A successful show gives no callback to the
 * caller.
 */
package com.galtefen.basemoudle.adutil.csj;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.galtefen.basemoudle.adutil.manager.listener.OnADLoadListener;
import com.galtefen.basemoudle.base.PositionId;
import com.galtefen.basemoudle.util.LOG;
import com.galtefen.basemoudle.util.SPUtil;

import java.util.List;

/**
 * 穿山甲 插屏广告位展示
 */
public class CSJChaPingUtil {
    // 插屏广告
    private static TTNativeExpressAd mTTAd;

    /**
     * 展示插屏广告
     */
    public static void showAD(Activity activity, OnADLoadListener loadListener) {
        if ((Integer) SPUtil.get(PositionId.SP_CSJ_SPLASH, 0) == 0) {
            //后台开关关闭，直接回调失败
            loadListener.onError("");
            return;
        }
        if (mTTAd != null) {
            mTTAd.destroy();
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(PositionId.AD_CHA_PING_CSJ)
                .setAdCount(1)
                .setExpressViewAcceptedSize(300, 450)
                .build();
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                loadListener.onError("adLoad>>>>>onError>>>>>>" + code + "：" + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    loadListener.onError("adLoad>>>>>no ad");
                    return;
                }
                // Kept in the static field so onRenderSuccess can show it and the next call can
                // destroy it.
                mTTAd = ads.get(0);
                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdDismiss() {
                        LOG.d("广告日志", "CSJChaPing onAdDismiss");
                    }

                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        loadListener.onError("adLoad>>>>>onRenderFail>>>>>>" + code + "：" + msg);
                    }

                    // 广告在onRenderSuccess回调中展示
                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // Does not show the ad if the Activity is already finishing by the time
                        // rendering completes.
                        if (activity.isFinishing()) return;
                        mTTAd.showInteractionExpressAd(activity);
                    }
                });
                mTTAd.render();
            }
        });
    }
}
