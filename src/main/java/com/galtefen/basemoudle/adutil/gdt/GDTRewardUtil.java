/*
 * Loads a rewarded video and shows it as soon as loading completes, gated by a stored switch. Each
 * showAD call builds a new ad in the static field, resets the load flags and starts loading. The
 * SDK callbacks then route to onADLoads for display, to onSuccess when the ad is shown, and to
 * onAdReward when the reward is granted. SDK errors, and the unusable-ad cases found in onADLoads,
 * go to the load listener's onError.
 */
package com.galtefen.basemoudle.adutil.gdt;

import android.app.Activity;
import android.widget.Toast;

import com.galtefen.basemoudle.adutil.manager.listener.OnADLoadListener;
import com.galtefen.basemoudle.adutil.manager.listener.OnADRewardListener;
import com.galtefen.basemoudle.util.LOG;
import com.galtefen.basemoudle.base.PositionId;
import com.galtefen.basemoudle.util.SPUtil;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

/**
 * 激励广告展示位
 */
public class GDTRewardUtil {
    /**
     * Replaced on every showAD call; callbacks read it when they fire, so they see the ad from the
     * newest request.
     */
    private static RewardVideoAD rewardVideoAD;
    private static boolean adLoaded, videoCached;//视频是否已缓存

    public static void showAD(Activity activity, OnADRewardListener rewardListener, OnADLoadListener loadListener) {
        boolean isGDTADShow = (Integer) SPUtil.get(PositionId.SP_GDT_REWARD, 0) != 0;
        if (!isGDTADShow) {
            //后台开关关闭，直接回调失败
            loadListener.onError("");
            return;
        }
        rewardVideoAD = new RewardVideoAD(activity, PositionId.AD_REWARD, new RewardVideoADListener() {

            @Override
            public void onADLoad() {
                onADLoads(activity, loadListener);
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onADShow() {
                loadListener.onSuccess();
            }

            @Override
            public void onADExpose() {
                LOG.d("广告日志", "GDTReward onADExpose");
            }

            @Override
            public void onReward(Map<String, Object> map) {
                LOG.d("广告日志", "GDTReward onReward");
                // 激励广告回传
                rewardListener.onAdReward();
            }

            @Override
            public void onVideoComplete() {
                LOG.d("广告日志", "GDTReward onVideoComplete");
            }

            @Override
            public void onADClick() {
            }

            @Override
            public void onADClose() {
                LOG.d("广告日志", "GDTReward onADClose");
            }

            @Override
            public void onError(AdError adError) {
                loadListener.onError("adLoad>>>>>onError>>>>>>" + adError.getErrorCode() + "：" + adError.getErrorMsg());
            }

        }, true);
        // Reset for each request; onADLoads later sets adLoaded to true.
        adLoaded = false;
        videoCached = false;
        rewardVideoAD.loadAD();
    }

    private static void onADLoads(Activity activity, OnADLoadListener loadListener) {
        adLoaded = true;
        if (rewardVideoAD != null) {
            // An ad is shown at most once and only while valid; an ad that has already been shown,
            // or is no longer valid, produces a toast and an onError call instead.
            if (!rewardVideoAD.hasShown()) {
                if (rewardVideoAD.isValid()) {
                    rewardVideoAD.showAD();
                } else {
                    Toast.makeText(activity, "激励视频广告已过期，请再次请求广告后进行广告展示！",
                            Toast.LENGTH_LONG).show();
                    loadListener.onError("adLoad>>>>>invalid");
                }
            } else {
                Toast.makeText(activity, "此条广告已经展示过，请再次请求广告后进行广告展示！", Toast.LENGTH_LONG)
                        .show();
                loadListener.onError("adLoad>>>>>hasShown");
            }
        } else {
            // With no ad object there is only a toast, and the load listener receives no callback
            // in this branch.
            Toast.makeText(activity, "成功加载广告后再进行广告展示！",
                    Toast.LENGTH_LONG).show();
        }
    }

}
