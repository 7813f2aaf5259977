// Stand-in for the GDT (优量汇) ads SDK's RewardVideoAD (stubs/): loads (load, video cached) and shows a blank
// dialog (show, expose, video complete, reward, close), all on the main looper.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.qq.e.ads.StandInAd;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoAD {
    private final Context context;
    private final RewardVideoADListener listener;
    private boolean loaded;
    private boolean shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.context = context;
        this.listener = listener;
    }

    public void loadAD() {
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public boolean isValid() {
        return loaded;
    }

    /**
     * The reward is granted without any playback. The constructor's context must be an Activity
     * here, because it is cast to show the dialog.
     */
    public void showAD() {
        shown = true;
        final Dialog dialog = StandInAd.showBlank((Activity) context);
        listener.onADShow();
        listener.onADExpose();
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoComplete();
                Map<String, Object> map = new HashMap<>();
                map.put("transId", Long.toString(System.currentTimeMillis()));
                listener.onReward(map);
                dialog.dismiss();
                listener.onADClose();
            }
        });
    }
}
