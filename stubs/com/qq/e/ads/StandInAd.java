// Stand-in for the GDT (优量汇) ads SDK (stubs/): what the stand-in ads share: callbacks posted on the main looper
// and the blank view an ad fills with.
package com.qq.e.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class StandInAd {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static View blankView(Context context) {
        View view = new View(context);
        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    // full-screen ads (interstitial, reward video): a dialog holding a blank view
    public static Dialog showBlank(Activity activity) {
        Dialog dialog = new Dialog(activity);
        FrameLayout content = new FrameLayout(activity);
        content.addView(blankView(activity), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setContentView(content);
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }
}
