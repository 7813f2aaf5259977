// Stand-in for the GDT (优量汇) ads SDK's UnifiedInterstitialAD (stubs/): loads (received, render success) and shows
// a blank dialog (opened, exposure, closed), all on the main looper.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;

import com.qq.e.ads.StandInAd;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.constants.LoadAdParams;

public class UnifiedInterstitialAD {
    private final Activity activity;
    private final UnifiedInterstitialADListener listener;
    private boolean loaded;
    private boolean shown;
    private boolean destroyed;
    private Dialog dialog;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * These setters and the bidding calls below are no-ops here, whereas the SDK applies the load
     * parameters, media listener and video options and reports bid results.
     */
    public void setLoadAdParams(LoadAdParams params) {
    }

    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
    }

    public void setVideoOption(VideoOption option) {
    }

    public void loadAD() {
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                loaded = true;
                listener.onADReceive();
                listener.onRenderSuccess();
            }
        });
    }

    public boolean isValid() {
        return loaded && !shown && !destroyed;
    }

    public void showAsPopupWindow() {
        shown = true;
        dialog = StandInAd.showBlank(activity);
        listener.onADOpened();
        listener.onADExposure();
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                close();
            }
        });
    }

    public void close() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            listener.onADClosed();
        }
    }

    public void destroy() {
        destroyed = true;
    }

    public void sendLossNotification(int price, int reason, String adnId) {
    }

    public void sendWinNotification(int price) {
    }

    public void setBidECPM(int price) {
    }
}
