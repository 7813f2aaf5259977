/*
 * Loads an interstitial ad and shows it as a popup once it has rendered, gated by a stored switch.
 * showAD builds a fresh ad through getIAD, which closes and destroys the previous one held in the
 * static field, then applies the video options and starts loading. The listener callbacks read
 * that static field when they fire, so they act on the most recent ad. When an ad is received,
 * reportBiddingResult sends a bidding notice according to the static settings in DemoUtil, which
 * also supplies the custom load parameters.
 */
package com.galtefen.basemoudle.adutil.gdt;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.androidquery.callback.BitmapAjaxCallback;
import com.galtefen.basemoudle.adutil.manager.listener.OnADLoadListener;
import com.galtefen.basemoudle.base.PositionId;
import com.galtefen.basemoudle.util.SPUtil;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.managers.status.SDKStatus;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

/**
 * 插屏广告位展示
 */
public class GDTChaPingUtil {
    // 插屏广告
    private static UnifiedInterstitialAD iad;

    /**
     * 展示插屏广告
     */
    public static void showAD(Activity activity, OnADLoadListener loadListener) {
        // Reads the switch stored under PositionId.SP_GDT_SPLASH; a stored zero reports failure
        // and leaves the current ad untouched.
        if ((Integer) SPUtil.get(PositionId.SP_GDT_SPLASH, 0) == 0) {
            //后台开关关闭，直接回调失败
            loadListener.onError("");
            return;
        }
        // 每次调用 getIAD 都重新实例化一个新的插屏广告
        iad = getIAD(activity, loadListener);
        // Must run after getIAD because it configures the ad now held in the static field; loadAD
        // then starts the request with those options applied.
        setVideoOption();
        iad.loadAD();
    }

    // 创建插屏广告，并设置广告监听器
    private static UnifiedInterstitialAD getIAD(Activity activity, OnADLoadListener loadListener) {
        // Any earlier ad is closed and destroyed here, because the static field is about to point
        // at the new one and this class would have no other reference to the old one.
        if (iad != null) {
            iad.close();
            iad.destroy();
        }
        iad = new UnifiedInterstitialAD(activity, PositionId.AD_CHA_PING, new UnifiedInterstitialADListener() {
            // 广告在onRenderSuccess回调中展示，而不是在onADReceive中
            @Override
            public void onRenderSuccess() {
                // Shows the ad only while it is still valid; otherwise the render result is
                // dropped and the caller's listener is not told.
                if (iad == null || !iad.isValid()) return;
                iad.showAsPopupWindow();
            }

            @Override
            public void onADReceive() {
                // Passes the static field, which is the ad that raised this callback unless a
                // newer request has already replaced it.
                reportBiddingResult(iad);
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onRenderFail() {
            }

            @Override
            public void onNoAD(AdError adError) {
                loadListener.onError("adLoad>>>>>onError>>>>>>" + adError.getErrorCode() + "：" + adError.getErrorMsg());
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

            @Override
            public void onADOpened() {
            }
        });
        // Tags the request with the custom key value "interstitial" through
        // DemoUtil.getLoadAdParams.
        iad.setLoadAdParams(DemoUtil.getLoadAdParams("interstitial"));
        iad.setMediaListener(new UnifiedInterstitialMediaListener() {
            @Override
            public void onVideoInit() {
            }

            @Override
            public void onVideoLoading() {
            }

            @Override
            public void onVideoReady(long l) {
            }

            @Override
            public void onVideoStart() {
            }

            @Override
            public void onVideoPause() {
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onVideoError(AdError adError) {
            }

            @Override
            public void onVideoPageOpen() {
            }

            @Override
            public void onVideoPageClose() {
            }
        });
        return iad;
    }

    /**
     * 设置视频播放策略。
     */
    private static void setVideoOption() {
        // Video autoplays only on Wi-Fi, and both autoplay and the detail page start muted.
        VideoOption option = new VideoOption.Builder()
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)
                .setDetailPageMuted(true)
                .setAutoPlayMuted(true).build();
        iad.setVideoOption(option);
    }

    /*
     * 按 DemoUtil 中的设置回传竞价结果，并在需要时设置竞价价格
     */
    private static void reportBiddingResult(UnifiedInterstitialAD iad) {
        // With the default setting of -1, which equals REPORT_BIDDING_DISABLE, neither
        // notification is sent; a setting of 1 sends a loss report and 0 sends a win report, each
        // with the fixed values below.
        if (DemoUtil.isReportBiddingLoss() == DemoUtil.REPORT_BIDDING_LOSS) {
            iad.sendLossNotification(100,// int lossPrice 胜出的出价(单位：分)
                    1,// int adnIdOfWinner 胜出 ADN 平台
                    "WinAdnID");// String winnerAdnId 胜出 ADNID
        } else if (DemoUtil.isReportBiddingLoss() == DemoUtil.REPORT_BIDDING_WIN) {
            iad.sendWinNotification(200);
        }
        // setBidECPM runs only after setNeedSetBidECPM(true), because the flag starts false.
        if (DemoUtil.isNeedSetBidECPM()) {
            iad.setBidECPM(300);
        }
    }

    /**
     * Static settings and helpers shared by the ad classes; reportBiddingResult reads the bidding
     * settings each time an ad is received, so a change applies from the next receipt.
     */
    public static class DemoUtil {
        // 竞价结果回传的标志
        public static int REPORT_BIDDING_DISABLE = -1, REPORT_BIDDING_LOSS = 1, REPORT_BIDDING_WIN = 0;
        // 竞价结果回传方式：1 表示竞败回传，0 表示竞胜回传
        private static int sIsReportBiddingLoss = -1;
        // true 表示需要调用 setBidECPM()，false 表示不调用
        private static boolean sNeedSetBidECPM = false;

        public static final void hideSoftInput(Activity activity) {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocus = activity.getCurrentFocus();
            // When no view has focus there is no window token to pass, so nothing is hidden.
            if (currentFocus != null) {
                inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        }

        public static void setAQueryImageUserAgent() {
            // Sets the image-loading library's user agent to a fixed prefix followed by the
            // integrated SDK version.
            BitmapAjaxCallback.setAgent("GDTMobSDK-AQuery-" + SDKStatus.getIntegrationSDKVersion());
        }

        public static int isReportBiddingLoss() {
            return sIsReportBiddingLoss;
        }

        public static void setIsReportBiddingLoss(int sIsReportBiddingLoss) {
            DemoUtil.sIsReportBiddingLoss = sIsReportBiddingLoss;
        }

        public static void setNeedSetBidECPM(boolean needSetBidECPM) {
            sNeedSetBidECPM = needSetBidECPM;
        }

        public static boolean isNeedSetBidECPM() {
            return sNeedSetBidECPM;
        }

        public static LoadAdParams getLoadAdParams(String customKey) {
            Map<String, String> customKv = new HashMap<>();
            // Returns parameters with a single extra entry whose key is "custom_key" and whose
            // value is the given string, such as "interstitial" from getIAD.
            customKv.put("custom_key", customKey);
            LoadAdParams loadAdParams = new LoadAdParams();
            loadAdParams.setDevExtra(customKv);
            return loadAdParams;
        }
    }
}
