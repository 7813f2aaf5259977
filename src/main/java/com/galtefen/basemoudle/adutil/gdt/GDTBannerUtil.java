/*
 * Shows a banner ad in a caller-supplied container when the stored switch for this slot is
 * non-zero. showBanner checks the switch. getBanner then clears the container, destroys the
 * previous banner held in the static field, and adds a new one sized by
 * getUnifiedBannerLayoutParams, after which loading starts. Only failures reach the caller's
 * listener, either from the switch check or from the SDK's no-ad callback.
 */
package com.galtefen.basemoudle.adutil.gdt;

import android.app.Activity;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galtefen.basemoudle.adutil.manager.listener.OnADLoadListener;
import com.galtefen.basemoudle.base.PositionId;
import com.galtefen.basemoudle.util.SPUtil;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

/*
 * banner广告位展示
 */
public class GDTBannerUtil {
    /**
     * Holds the banner currently in use, so the next request can destroy it before creating a
     * replacement.
     */
    private static UnifiedBannerView bv;

    // 展示横幅广告，参数为广告加载失败监听
    public static void showBanner(Activity activity, ViewGroup bannerParent, OnADLoadListener loadFaildListener) {
        // The cast assumes the stored value is an Integer, and any non-zero value enables the
        // slot.
        boolean isGDTADShow = (Integer) SPUtil.get(PositionId.SP_GDT_BANNER, 0) != 0;
        if (!isGDTADShow) {
            //后台开关关闭，直接回调失败
            loadFaildListener.onError("");
            return;
        }
        UnifiedBannerView banner = getBanner(activity, bannerParent, loadFaildListener);
        banner.loadAD();
    }

    // 创建 banner
    private static UnifiedBannerView getBanner(Activity activity, ViewGroup bannerParent, OnADLoadListener loadFaildListener) {
        // Removes every child, including a banner added by an earlier call, so only the new banner
        // is left in the container.
        bannerParent.removeAllViews();
        if (bv != null) {
            bv.destroy();
        }
        UnifiedBannerADListener adBannerListener = new UnifiedBannerADListener() {
            @Override
            public void onADReceive() {
            }

            @Override
            public void onNoAD(AdError adError) {
                // 回调数据失败
                loadFaildListener.onError("adLoad>>>>>onError>>>>>>" + adError.getErrorCode() + "：" + adError.getErrorMsg());
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADClosed() {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADLeftApplication() {
            }
        };
        bv = new UnifiedBannerView(activity, PositionId.BANNER_POS_ID, adBannerListener);
        bannerParent.addView(bv, getUnifiedBannerLayoutParams(activity));
        return bv;
    }

    private static FrameLayout.LayoutParams getUnifiedBannerLayoutParams(Activity activity) {
        // banner宽度为屏幕宽度，高度按 6.4:1 的比例计算
        Point outSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(outSize);
        // Width is the display width in pixels and height is that width divided by 6.4, rounded; a
        // 1080-pixel-wide screen gives 1080 / 6.4 = 168.75, so 169.
        return new FrameLayout.LayoutParams(outSize.x, Math.round((float) outSize.x / 6.4f));
    }

}
