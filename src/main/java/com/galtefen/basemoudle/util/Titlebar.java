/*
 * Gives the status bar a white background with dark icons. Clearing the translucent flag and
 * enabling system bar backgrounds lets setStatusBarColor take effect. On API 23 and later, the
 * light-status-bar flag turns the icons dark so they stay visible on white.
 */
package com.galtefen.basemoudle.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 标题栏所在的状态栏：白底、深色图标
 */
public class Titlebar {

    public static void initTitleBar(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
