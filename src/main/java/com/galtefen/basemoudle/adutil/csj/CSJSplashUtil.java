/*
 * Shows a splash ad in a container and opens the next Activity when the ad ends. A stored switch
 * gates loading, and a 3000 ms timeout bounds it. Load errors, timeouts and a null ad reach
 * onError, while a loaded ad reaches onSuccess before its view is added. Moving on goes through
 * next(), which shares the static canJump flag with onPause and onResume, so the jump only happens
 * while the host is in the foreground. For this to work, the host must forward its onPause and
 * onResume here.
 */
package com.galtefen.basemoudle.adutil.csj;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.galtefen.basemoudle.adutil.manager.listener.OnADLoadListener;
import com.galtefen.basemoudle.base.PositionId;
import com.galtefen.basemoudle.util.LOG;
import com.galtefen.basemoudle.util.SPUtil;

/*
 * 开屏广告使用穿山甲
 */
public class CSJSplashUtil {
    private static TTAdNative mTTAdNative;
    //开屏广告加载超时时间
    private static final int AD_TIME_OUT = 3000;
    //是否允许跳转
    private static boolean canJump = false;

    /**
     * toActivity is the screen opened after the ad; the FragmentActivity is passed on as a plain
     * Activity.
     */
    public static void showAD(FragmentActivity activity, ViewGroup bannerParent, TextView tv_ad_skip, Class<Activity> toActivity, OnADLoadListener loadFaildListener) {
        boolean isCSJADShow = (Integer) SPUtil.get(PositionId.SP_CSJ_SPLASH, 0) != 0;
        if (!isCSJADShow) {
            //后台开关关闭，直接回调失败
            loadFaildListener.onError("");
            return;
        }
        fetchSplashAD(activity, bannerParent, tv_ad_skip, toActivity, loadFaildListener);
    }

    // 加载开屏
    public static void fetchSplashAD(Activity activity, ViewGroup container, TextView skipContainer, Class<Activity> toActivity, OnADLoadListener loadFaildListener) {
        container.setVisibility(View.VISIBLE);
        skipContainer.setVisibility(View.GONE);
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(PositionId.SPLASH_POS_ID_CSJ)
                .setImageAcceptedSize(1080, 1920)
                .build();
        // AD_TIME_OUT is the last argument, so the SDK calls onTimeout if no ad arrives within 3
        // s.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                loadFaildListener.onError("adLoad>>>>>onError>>>>>>" + code + "：" + message);
            }

            @Override
            public void onTimeout() {
                loadFaildListener.onError("adLoad>>>>>onTimeout");
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                if (ad == null) {
                    loadFaildListener.onError("adLoad>>>>>ad is null");
                    return;
                }
                loadFaildListener.onSuccess();
                View view = ad.getSplashView();
                container.removeAllViews();
                container.addView(view);
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        LOG.d("广告日志", "CSJSplash onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        next(activity, toActivity);
                    }

                    @Override
                    public void onAdTimeOver() {
                        next(activity, toActivity);
                    }
                });
            }
        }, AD_TIME_OUT);
    }

    /**
     * A call made while canJump is false only arms the flag; the jump runs on a call made while it
     * is true. If the ad ends while the host is resumed, onResume has already set the flag, so the
     * jump happens at once. If the user has left, onPause cleared the flag, so this call only sets
     * it to true, and the later onResume sees true and does the jump.
     */
    public static void next(Activity activity, Class<Activity> toActivity) {
        if (canJump) {
            activity.startActivity(new Intent(activity, toActivity));
            activity.finish();
        } else {
            canJump = true;
        }
    }

    /**
     * Cleared when the host pauses, so an ad ending in the background does not start the next
     * screen from there.
     */
    public static void onPause() {
        canJump = false;
    }

    /**
     * Runs the deferred jump if the ad ended while the host was paused, then arms the flag for an
     * ad ending later.
     */
    public static void onResume(Activity activity, Class<Activity> toActivity) {
        //onPause 时置为 false，回到此界面 onResume 时再执行跳转
        if (canJump) {
            next(activity, toActivity);
        }
        canJump = true;
    }
}
