/*
 * Loads a rewarded video and plays it as soon as the video is cached. It reports back through two
 * listeners. The load listener gets onSuccess when the ad shows, and onError when the switch is
 * off, loading fails or the video errors. The reward listener fires only when the SDK verifies the
 * reward. The loaded ad passes from onRewardVideoAdLoad to onRewardVideoCached through a static
 * field, which is cleared before loading and after showing.
 */
package com.galtefen.basemoudle.adutil.csj;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.galtefen.basemoudle.adutil.manager.listener.OnADLoadListener;
import com.galtefen.basemoudle.adutil.manager.listener.OnADRewardListener;
import com.galtefen.basemoudle.base.PositionId;
import com.galtefen.basemoudle.util.LOG;
import com.galtefen.basemoudle.util.SPUtil;

/**
 * 穿山甲 激励广告展示位
 */
public class CSJRewardUtil {
    /**
     * Hand-off slot between the load and cached callbacks; null means no ad is waiting to be
     * shown.
     */
    private static TTRewardVideoAd mttRewardVideoAd;

    public static void showAD(Activity activity, OnADRewardListener rewardListener, OnADLoadListener loadListener) {
        boolean isCSJADShow = (Integer) SPUtil.get(PositionId.SP_CSJ_REWARD, 0) != 0;
        if (!isCSJADShow) {
            //后台开关关闭，直接回调失败
            loadListener.onError("");
            return;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(PositionId.AD_REWARD_CSJ)
                .setAdCount(1)
                .setImageAcceptedSize(1080, 1920)
                .build();
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        // Clears any ad left from an earlier call so it cannot be shown when this load's cached
        // callback arrives.
        mttRewardVideoAd = null;
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                loadListener.onError("adLoad>>>>>onError>>>>>>" + code + "：" + message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        // Success is reported when the video is actually shown, not when it loads.
                        loadListener.onSuccess();
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                        LOG.d("广告日志", "CSJReward onAdClose");
                    }

                    @Override
                    public void onVideoComplete() {
                        LOG.d("广告日志", "CSJReward onVideoComplete");
                    }

                    @Override
                    public void onVideoError() {
                        loadListener.onError("adLoad>>>>>onVideoError");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        LOG.d("广告日志", "CSJReward onRewardVerify " + rewardVerify);
                        // Only a verified reward triggers onAdReward. Closing, skipping or an
                        // unverified result gives the reward listener nothing.
                        if (rewardVerify) {
                            // 激励广告回传
                            rewardListener.onAdReward();
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
            }

            // 视频缓存完成后展示
            @Override
            public void onRewardVideoCached() {
                // The null check and the reset after showing let each loaded ad be shown at most
                // once, even if the cached callback arrives twice or no ad was loaded.
                if (mttRewardVideoAd != null) {
                    mttRewardVideoAd.showRewardVideoAd(activity);
                    mttRewardVideoAd = null;
                }
            }
        });
    }
}
