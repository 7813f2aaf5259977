/*
 * Shows a single banner express ad in a given container when a stored switch allows it. The ad
 * kept in the static field from an earlier call is destroyed before a new load. The SDK then loads
 * one ad sized to the screen width and renders it, and its view is placed in the container only on
 * render success. Every failure, including the switch being off, reaches the caller through
 * onError, and success gives no callback.
 */
package com.galtefen.basemoudle.adutil.csj;

import android.app.Activity;
import android.graphics.Point;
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
 * 穿山甲 banner广告位展示
 */
public class CSJBannerUtil {
    /**
     * Holds the most recently loaded banner so the next call can destroy it. It is shared by all
     * callers.
     */
    private static TTNativeExpressAd mTTAd;

    // 展示横幅广告，参数为广告加载失败监听
    public static void showBanner(Activity activity, ViewGroup bannerParent, OnADLoadListener loadFaildListener) {
        // A stored 0, which is also the default when the key is unset, means off. Any other
        // integer means on.
        boolean isCSJADShow = (Integer) SPUtil.get(PositionId.SP_CSJ_BANNER, 0) != 0;
        if (!isCSJADShow) {
            //后台开关关闭，直接回调失败
            loadFaildListener.onError("");
            return;
        }
        // Clears the container right away so an old banner does not stay visible while the new one
        // loads.
        bannerParent.removeAllViews();
        if (mTTAd != null) {
            mTTAd.destroy();
        }
        // banner宽度为屏幕宽度，高度按 6.4:1 的比例计算（单位dp）
        Point outSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(outSize);
        float density = activity.getResources().getDisplayMetrics().density;
        // Converts pixels to dp. A 1080 px screen at density 3 gives a width of 360 and a height
        // of 360 / 6.4 = 56.25.
        float width = outSize.x / density;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(PositionId.BANNER_POS_ID_CSJ)
                .setAdCount(1)
                .setExpressViewAcceptedSize(width, width / 6.4f)
                .build();
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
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
                        // Clears again before adding, so only this rendered view remains even if
                        // something was added while loading.
                        bannerParent.removeAllViews();
                        bannerParent.addView(view);
                    }
                });
                mTTAd.render();
            }
        });
    }
}
