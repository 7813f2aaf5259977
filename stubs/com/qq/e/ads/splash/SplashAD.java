// Stand-in for the GDT (优量汇) ads SDK's SplashAD (stubs/): fills the container with a blank view and calls
// loaded, present, exposure, tick, dismissed on the main looper.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.ads.StandInAd;

public class SplashAD {
    private final Activity activity;
    private final SplashADListener listener;

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.listener = listener;
    }

    public String getECPMLevel() {
        return "";
    }

    public void fetchAndShowIn(final ViewGroup container) {
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                listener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000);
                container.removeAllViews();
                container.addView(StandInAd.blankView(activity), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onADPresent();
                listener.onADExposure();
                listener.onADTick(0);
                StandInAd.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onADDismissed();
                    }
                });
            }
        });
    }
}
