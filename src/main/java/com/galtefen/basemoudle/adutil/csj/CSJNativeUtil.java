/*
 * Loads one native express ad as wide as the screen and puts its rendered view in the given
 * container, making the container visible if needed. A stored switch gates the load, and the ad
 * from the previous call is destroyed before loading again. Load errors, an empty result and
 * render failures reach the caller through onError. Success gives no callback.
 */
package com.galtefen.basemoudle.adutil.csj;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.galtefen.basemoudle.adutil.manager.listener.OnADLoadListener;
import com.galtefen.basemoudle.base.PositionId;
import com.galtefen.basemoudle.util.SPUtil;

import java.util.List;

/*
 * 穿山甲 原生模板广告展示位
 */
public class CSJNativeUtil {
    private static TTNativeExpressAd mTTAd;

    public static void showAD(Activity activity, ViewGroup bannerParent, OnADLoadListener loadFaildListener) {
        // A non-zero stored value enables the ad; an unset key counts as 0.
        boolean isCSJADShow = (Integer) SPUtil.get(PositionId.SP_CSJ_NATIVE, 0) != 0;
        if (!isCSJADShow) {
            //后台开关关闭，直接回调失败
            loadFaildListener.onError("");
            return;
        }
        if (mTTAd != null) {
            mTTAd.destroy();
        }
        float density = activity.getResources().getDisplayMetrics().density;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(PositionId.NATIVE_CSJ)
                .setAdCount(1)
                .setExpressViewAcceptedSize(activity.getResources().getDisplayMetrics().widthPixels / density, 0)
                .build();
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                loadFaildListener.onError("adLoad>>>>>onError>>>>>>" + code + "：" + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    loadFaildListener.onError("adLoad>>>>>no ad");
                    return;
                }
                mTTAd = ads.get(0);
                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        loadFaildListener.onError("adLoad>>>>>onRenderFail>>>>>>" + code + "：" + msg);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // A hidden or gone container is made visible before the ad view is added.
                        if (bannerParent.getVisibility() != View.VISIBLE) {
                            bannerParent.setVisibility(View.VISIBLE);
                        }
                        // Removes any earlier ad view so only one ad is shown.
                        bannerParent.removeAllViews();
                        bannerParent.addView(view);
                    }
                });
                mTTAd.render();
            }
        });
    }
}
