/*
 * Dialog helpers for long processing work: a progress bar from 0 to 100 that cannot be cancelled,
 * and a dialog showing the result with the time taken. Also includes a formatter that turns
 * microseconds into clock text.
 */
package com.elviza.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import java.util.Locale;

public class Utils {

    /**
     * 处理进度框（0~100）
     */
    public static ProgressDialog openProgressDialog(Context context) {
        // The dialog is already shown when returned. It cannot be closed with Back or an outside
        // tap, so the caller must update its progress and dismiss it.
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("正在处理...");
        progressDialog.show();
        return progressDialog;
    }

    /**
     * 处理结果和耗时
     */
    public static void showDialog(Context context, String message, String runTime) {
        new AlertDialog.Builder(context)
                .setTitle("处理结果")
                .setMessage(message + "\n\n耗时：" + runTime)
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * 微秒转成 时:分:秒.毫秒
     *
     * @param autoEllipsis true 时不足一小时省略小时，显示 分:秒.毫秒
     */
    public static String convertUsToTime(long us, boolean autoEllipsis) {
        // Example: 3,723,456,000 us is 3,723,456 ms, which gives hour 1, minute 2, second 3 and
        // millis 456, so "01:02:03.456". With autoEllipsis, 62,500,000 us (hour 0) gives
        // "01:02.500". Locale.US keeps the digits ASCII.
        long ms = us / 1000;
        long hour = ms / 3600000;
        long minute = ms % 3600000 / 60000;
        long second = ms % 60000 / 1000;
        long millis = ms % 1000;
        if (autoEllipsis && hour == 0) {
            return String.format(Locale.US, "%02d:%02d.%03d", minute, second, millis);
        }
        return String.format(Locale.US, "%02d:%02d:%02d.%03d", hour, minute, second, millis);
    }
}
