/*
 * Fetches and shows a splash ad in a container, then opens the target activity and finishes the
 * current one once the ad is dismissed and the screen is in the foreground. The canJump flag is
 * shared by next, onPause and onResume, and it defers that move while the activity is paused, so
 * the hosting activity has to forward its onPause and onResume here. Failures to get an ad go to
 * the listener, which is also called when the stored switch is zero.
 */
package com.galtefen.basemoudle.adutil.gdt;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galtefen.basemoudle.adutil.manager.listener.OnADLoadListener;
import com.galtefen.basemoudle.base.PositionId;
import com.galtefen.basemoudle.util.SPUtil;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/*
 * 开屏广告使用优量汇
 */
public class GDTSplashUtil {
    private static SplashAD splashAD;
    private static int minSplashTimeWhenNoAD = 2000;
    private static String SKIP_TEXT = "点击跳过 %d";
    //是否允许跳转
    private static boolean canJump = false;
    private static long fetchSplashADTime = 0;

    public static void showAD(FragmentActivity activity, ViewGroup bannerParent, TextView tv_ad_skip, Class<Activity> toActivity, OnADLoadListener loadFaildListener) {
        boolean isGDTADShow = (Integer) SPUtil.get(PositionId.SP_GDT_SPLASH, 0) != 0;
        if (!isGDTADShow) {
            //后台开关关闭，直接回调失败
            loadFaildListener.onError("");
            return;
        }
        fetchSplashAD(activity, bannerParent, tv_ad_skip, toActivity, loadFaildListener);
    }

    // 加载开屏
    public static void fetchSplashAD(Activity activity, ViewGroup container, TextView skipContainer, Class<Activity> toActivity, OnADLoadListener loadFaildListener) {
        // Hides the skip text view and makes the container visible while the ad loads.
        container.setVisibility(View.VISIBLE);
        fetchSplashADTime = System.currentTimeMillis();
        skipContainer.setVisibility(View.GONE);
        splashAD = new SplashAD(activity, PositionId.SPLASH_POS_ID, new SplashADListener() {
            @Override
            public void onADDismissed() {
                next(activity, toActivity);
            }

            @Override
            public void onNoAD(AdError error) {
                loadFaildListener.onError("adLoad>>>>>onError>>>>>>" + error.getErrorCode() + "：" + error.getErrorMsg());
            }

            @Override
            public void onADPresent() {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADTick(long millisUntilFinished) {
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                Log.i("AD_DEMO", "SplashADFetch expireTimestamp: " + expireTimestamp + ", eCPMLevel = " + splashAD.getECPMLevel());
            }
        }, 0);
        container.setVisibility(View.VISIBLE);
        splashAD.fetchAndShowIn(container);
    }

    public static void next(Activity activity, Class<Activity> toActivity) {
        // canJump is true only from onResume until onPause; if the ad is dismissed while the
        // activity is paused, this branch only sets the flag, and the next onResume then performs
        // the jump.
        if (canJump) {
            activity.startActivity(new Intent(activity, toActivity));
            activity.finish();
        } else {
            canJump = true;
        }

    }

    public static void onPause() {
        canJump = false;
    }

    /**
     * Example: the user opens the ad and leaves the app, onPause clears the flag, dismissal then
     * calls next, which only sets the flag, and this method makes the jump when the user returns.
     */
    public static void onResume(Activity activity, Class<Activity> toActivity) {
        //onPause 时置为 false，回到此界面 onResume 时再执行跳转
        if (canJump) {
            next(activity, toActivity);
        }
        // Set after the check, so a resume with no pending dismissal only arms the jump for a
        // later dismissal.
        canJump = true;
    }
}
