// Stand-in for the Pangle (穿山甲) ads SDK (stubs/): what the stand-in ads share: callbacks posted on the main looper
// and the blank view an ad fills with.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

class StandInAd {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    static void post(Runnable r) {
        MAIN.post(r);
    }

    static View blankView(Context context) {
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    // full-screen ads (interstitial, reward video): a dialog holding the ad's blank view
    static Dialog showBlank(Activity activity, View view) {
        Dialog dialog = new Dialog(activity);
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }
}
