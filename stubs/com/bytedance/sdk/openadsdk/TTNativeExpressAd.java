// Stand-in for the Pangle (穿山甲) ads SDK's TTNativeExpressAd (stubs/): a blank express view; render() reports
// render success then shown; an interstitial shows in a blank dialog and is dismissed; all on the main looper.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Unlike the SDK, nothing is fetched or drawn. The view stays blank. An interstitial's dialog is
 * dismissed on the next main-loop turn with no user action. No click or render failure is ever
 * reported.
 */
public class TTNativeExpressAd {
    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    private final View view;
    private final float width;
    private final float height;
    private ExpressAdInteractionListener listener;
    private boolean destroyed;

    TTNativeExpressAd(Context context, float width, float height) {
        this.view = StandInAd.blankView(context);
        this.width = width;
        this.height = height;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                listener.onRenderSuccess(view, width, height);
                if (!(listener instanceof AdInteractionListener)) {
                    StandInAd.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!destroyed) {
                                listener.onAdShow(view, 0);
                            }
                        }
                    });
                }
            }
        });
    }

    public void showInteractionExpressAd(Activity activity) {
        final Dialog dialog = StandInAd.showBlank(activity, view);
        listener.onAdShow(view, 0);
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                if (listener instanceof AdInteractionListener) {
                    ((AdInteractionListener) listener).onAdDismiss();
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
