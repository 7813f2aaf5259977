/*
 * Shows a rewarded video from one of two ad networks, chosen by stored weights, with a loading
 * dialog up while the ad is fetched. showAD resets two static flags, shows the dialog and calls
 * one loader. The loader passes the caller's reward listener through to the network, and its load
 * callback dismisses the dialog on success or error. On error it calls the other loader, and each
 * loader returns at once when its flag is set, so each network is tried at most once per call.
 */
package com.galtefen.basemoudle.adutil.manager;

import android.app.Activity;

import com.galtefen.basemoudle.adutil.csj.CSJRewardUtil;
import com.galtefen.basemoudle.adutil.gdt.GDTRewardUtil;
import com.galtefen.basemoudle.adutil.manager.listener.OnADLoadListener;
import com.galtefen.basemoudle.adutil.manager.listener.OnADRewardListener;
import com.galtefen.basemoudle.base.BaseSplashActivity;
import com.galtefen.basemoudle.base.PositionId;
import com.galtefen.basemoudle.util.LOG;
import com.galtefen.basemoudle.util.SPUtil;
import com.galtefen.basemoudle.util.ToastUtil;
import com.galtefen.basemoudle.util.UserUtil;

import me.leefeng.promptlibrary.PromptDialog;

public class RwardManager {
    private static boolean gdtIsLoad = false;
    private static boolean csjIsLoad = false;
    /**
     * Held statically so the load callbacks, which run after showAD returns, can dismiss the
     * dialog that showAD created.
     */
    private static PromptDialog promptDialog;

    public static void showAD(final Activity activity, final OnADRewardListener listener) {
        //VIP 处理
        if (UserUtil.isVIP()) {
            return;
        }
        if (!BaseSplashActivity.isApplyQuanXian)
            return;
        gdtIsLoad = false;
        csjIsLoad = false;
        int gdt = (int) SPUtil.get(PositionId.SP_GDT_REWARD, 1);
        int csj = (int) SPUtil.get(PositionId.SP_CSJ_REWARD, 1);
        int range = gdt + csj;
        int random = RandomUtil.getRandom(range);
        // The dialog is created before either loader runs, since both callbacks dismiss it.
        promptDialog = new PromptDialog(activity);
        promptDialog.showLoading("正在拉取激励视频...");
        if (random <= gdt) {
            loadGDT(activity, listener);
        } else {
            loadCSJ(activity, listener);
        }
    }

    private static void loadGDT(final Activity activity, final OnADRewardListener listener) {
        if (!gdtIsLoad) {
            gdtIsLoad = true;
            LOG.e("广告日志", " 广点通 激励视频---LOAD");
            GDTRewardUtil.showAD(activity, listener, new OnADLoadListener() {
                @Override
                public void onError(String s) {
                    promptDialog.dismiss();
                    LOG.e("广告日志", " 广点通 激励视频onError " + s);
                    // Checked before loadCSJ runs, because loadCSJ sets csjIsLoad; when CSJ was
                    // already tried, both networks have now failed and the user is asked to tap
                    // again.
                    if (csjIsLoad) {
                        ToastUtil.toastCenter(activity, "广告拉取失败，请点击重新获取");
                    }
                    loadCSJ(activity, listener);
                }

                @Override
                public void onSuccess() {
                    promptDialog.dismiss();
                }
            });
        }
    }

    private static void loadCSJ(final Activity activity, final OnADRewardListener listener) {
        if (!csjIsLoad) {
            LOG.e("广告日志", " 穿山甲 激励视频 load");
            csjIsLoad = true;
            CSJRewardUtil.showAD(activity, listener, new OnADLoadListener() {
                @Override
                public void onError(String s) {
                    promptDialog.dismiss();
                    LOG.e("广告日志", " 穿山甲激励视频 onError " + s);
                    // Same ordering as the GDT path: gdtIsLoad being true here means this is the
                    // second failure.
                    if (gdtIsLoad) {
                        ToastUtil.toastCenter(activity, "广告拉取失败，请点击重新获取");
                    }
                    loadGDT(activity, listener);
                }

                @Override
                public void onSuccess() {
                    promptDialog.dismiss();
                }
            });
        }
    }
}
