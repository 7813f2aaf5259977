// Stand-in for the Pangle (穿山甲) ads SDK's TTSplashAd (stubs/): a blank splash view; once the listener is set it
// reports shown, then time over, on the main looper.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTSplashAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private final View view;

    TTSplashAd(Context context) {
        view = StandInAd.blankView(context);
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(final AdInteractionListener listener) {
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(view, 0);
                StandInAd.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdTimeOver();
                    }
                });
            }
        });
    }
}
