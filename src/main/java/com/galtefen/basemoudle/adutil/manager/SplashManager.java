/*
 * Runs the splash-screen ad: it either shows an ad from one of two networks, chosen by stored
 * weights, or moves on to the target activity. showAD does nothing if the activity is destroyed
 * and goes straight to toActivity when the permission flag is unset. Otherwise it shows the skip
 * view, resets two static flags and calls one loader. Each loader sets its flag before requesting;
 * on error it tries the other network, or, once both flags are set, calls that network util's next
 * with toActivity. Unlike the other ad managers here, there is no VIP check.
 */
package com.galtefen.basemoudle.adutil.manager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galtefen.basemoudle.adutil.csj.CSJSplashUtil;
import com.galtefen.basemoudle.adutil.gdt.GDTSplashUtil;
import com.galtefen.basemoudle.adutil.manager.listener.OnADLoadListener;
import com.galtefen.basemoudle.base.BaseSplashActivity;
import com.galtefen.basemoudle.base.PositionId;
import com.galtefen.basemoudle.util.LOG;
import com.galtefen.basemoudle.util.SPUtil;

public class SplashManager {
    private static boolean gdtIsLoad = false;
    private static boolean csjIsLoad = false;

    public static void showAD(final FragmentActivity activity, final ViewGroup mSplashContainer, final TextView skipView, final Class<Activity> toActivity) {
        // A destroyed activity gets neither an ad nor navigation.
        if (activity.isDestroyed())
            return;
        if (!BaseSplashActivity.isApplyQuanXian) { // 没有权限
            // Without permission the ad is skipped: the target opens and this activity finishes,
            // so going back does not return to the splash.
            activity.startActivity(new Intent(activity, toActivity));
            activity.finish();
            return;
        }
        // Made visible only on the ad path; the no-permission path above leaves it as it was.
        skipView.setVisibility(View.VISIBLE);
        gdtIsLoad = false;
        csjIsLoad = false;
        int gdt = (int) SPUtil.get(PositionId.SP_GDT_SPLASH, 1);
        int csj = (int) SPUtil.get(PositionId.SP_CSJ_SPLASH, 1);
        int range = gdt + csj;
        int random = RandomUtil.getRandom(range);
        if (random <= gdt) {
            loadGDT(activity, mSplashContainer, skipView, toActivity);
        } else {
            loadCSJ(activity, mSplashContainer, skipView, toActivity);
        }
    }


    private static void loadGDT(final FragmentActivity activity, final ViewGroup mSplashContainer, TextView skipView, final Class<Activity> toActivity) {
        if (!gdtIsLoad) {
            LOG.e("广告日志", "loadGDT  开屏广告加载 ");
            gdtIsLoad = true;
            GDTSplashUtil.showAD(activity, mSplashContainer, skipView, toActivity, new OnADLoadListener() {
                @Override
                public void onError(String s) {
                    LOG.e("广告日志", " loadGDT 开屏广告  onError： " + s);
                    // gdtIsLoad is always true here, since loadGDT set it before the request, so
                    // the test turns on whether CSJ has been tried.
                    if (gdtIsLoad && csjIsLoad) {
                        //进入首页
                        GDTSplashUtil.next(activity, toActivity);
                    } else { //加载 csj 广告
                        loadCSJ(activity, mSplashContainer, skipView, toActivity);
                    }
                }
            });
        }
    }

    private static void loadCSJ(final FragmentActivity activity, final ViewGroup mSplashContainer, final TextView skipView, final Class<Activity> toActivity) {
        if (!csjIsLoad) {
            csjIsLoad = true;
            LOG.d("广告日志", " loadCSJ  开屏广告加载 ");
            CSJSplashUtil.showAD(activity, mSplashContainer, skipView, toActivity, new OnADLoadListener() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                }

                @Override
                public void onError(String s) {
                    LOG.d("广告日志", "loadCSJ  开屏广告 onError: " + s);
                    // Mirrors the GDT path: csjIsLoad is already true, so this reaches next only
                    // when GDT has been tried as well.
                    if (gdtIsLoad && csjIsLoad) {
                        LOG.d("广告日志", "loadCSJ  开屏广告错误，进入首页");
                        //进入首页
                        CSJSplashUtil.next(activity, toActivity);
                    } else {    //加载 gdt 广告
                        LOG.d("广告日志", "loadCSJ  开屏广告错误，开始加载 GDT");
                        loadGDT(activity, mSplashContainer, skipView, toActivity);
                    }
                }
            });
        }
    }
}
