/*
 * Captures a view as a bitmap, writes it as a PNG under external storage and hands the file path
 * to one of three share targets. Each capture method creates and shows a new loading dialog in the
 * shared static promptDialog field. screenShot and shareImage dismiss it afterwards, so a capture
 * must run before any dismiss call. getImageFromSDCard reads a saved image back.
 */
package com.galtefen.basemoudle.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;

import me.leefeng.promptlibrary.PromptDialog;

public class ShareUtil {
    /**
     * Replaced by each capture method and dismissed after saving; dismissing before any capture
     * has run would find it null.
     */
    private static PromptDialog promptDialog;

    public static void shareImage(Activity activity, View view, int type) {
        // Types 0, 1 and 2 select WeChat friend, WeChat moment and QQ; other types share nothing.
        String img = screenShot(activity, view);
        promptDialog.dismiss();
        if (img != null) {
            switch (type) {
                case 0:
                    UtilApplication.shareWechatFriend(activity, img);
                    break;
                case 1:
                    UtilApplication.shareWechatMoment(activity, img);
                    break;
                case 2:
                    UtilApplication.shareImageToQQ(activity, img);
                    break;
            }
        } else {
            ToastUtil.shortShow(activity, "先截屏，再分享");
        }
    }

    private static Bitmap createBitmap(Activity activity, View view) {
        promptDialog = new PromptDialog(activity);
        promptDialog.showLoading("正在处理");
        view.buildDrawingCache();
        return view.getDrawingCache();
    }


    public static String screenShot(Activity activity, View view) {
        Bitmap bitmap = null;
        if (view instanceof ScrollView) {
            // A ScrollView is drawn at its full content height rather than only the visible part.
            bitmap = getScrollViewBitmap(activity, (ScrollView) view);
        } else {
            bitmap = getCacheBitmapFromView(activity, view);
        }
        if (bitmap != null) {
            try {
                String dir = Environment.getExternalStorageDirectory() + "/beibang/imageedit";
                // The file name is the directory string with the current time in milliseconds
                // appended and a .png suffix.
                String path = dir + System.currentTimeMillis() + ".png";
                LOG.i("====imagePath====" + path);

                File file = new File(path);
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                }
                // The dialog is dismissed on success, on a write failure, and when no bitmap was
                // captured.
                promptDialog.dismiss();
                return path;
            } catch (Exception e) {
                promptDialog.dismiss();
            }
        }
        promptDialog.dismiss();
        return null;
    }

    /**
     * 获取控件自身的快照
     *
     * @param activity
     * @param view
     * @return
     */
    public static Bitmap getCacheBitmapFromView(Activity activity, View view) {
        // The drawing cache is copied before caching is disabled, so the returned bitmap stays
        // usable; a null cache yields null.
        promptDialog = new PromptDialog(activity);
        promptDialog.showLoading("正在处理");
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        final Bitmap drawingCache = view.getDrawingCache();
        Bitmap bitmap;
        if (drawingCache != null) {
            bitmap = Bitmap.createBitmap(drawingCache);
            view.setDrawingCacheEnabled(false);
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    public static Bitmap getScrollViewBitmap(Activity activity, ScrollView view) {
        promptDialog = new PromptDialog(activity);
        promptDialog.showLoading("正在处理");
        // Height is the sum of the children's heights, e.g. children of 800 and 1200 px give a
        // 2000 px bitmap as wide as the view.
        int h = 0;
        Bitmap bitmap;
        for (int i = 0; i < view.getChildCount(); i++) {
            h += view.getChildAt(i).getHeight();
        }
        // RGB_565 has no alpha channel, so transparent areas are not kept.
        bitmap = Bitmap.createBitmap(view.getWidth(), h, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }


    /**
     * 从SDCard读取图片
     *
     * @param path
     * @return
     */
    public static Bitmap getImageFromSDCard(String path) {
        File file = new File(path);
        // Returns null when no file exists at the path.
        if (file.exists()) {
            return BitmapFactory.decodeFile(path);
        }
        return null;
    }
}
