/*
 * Shares a local image file to WeChat chat, WeChat Moments or QQ. WeChat sharing builds a media
 * message holding the file path and a JPEG thumbnail, then sends it through an IWXAPI registered
 * with the app id. QQ sharing sends an ACTION_SEND intent aimed directly at the QQ app, carrying a
 * content URI for the image. A missing app is reported with a toast.
 */
package com.galtefen.basemoudle.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.galtefen.basemoudle.constants.Common;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 分享图片到微信好友、朋友圈、QQ
 */
public class UtilApplication {
    /**
     * Thumbnail width in pixels; the height is scaled from the image's aspect ratio.
     */
    private static final int THUMB_SIZE = 150;

    public static void shareWechatFriend(Activity activity, String imagePath) {
        shareImageToWechat(activity, imagePath, SendMessageToWX.Req.WXSceneSession);
    }

    public static void shareWechatMoment(Activity activity, String imagePath) {
        shareImageToWechat(activity, imagePath, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * scene picks the destination: the chat session or the Moments timeline.
     */
    private static void shareImageToWechat(Activity activity, String imagePath, int scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, Common.WX_APPID, false);
        if (!api.isWXAppInstalled()) {
            ToastUtil.shortShow(activity, "您还没有安装微信");
            return;
        }
        api.registerApp(Common.WX_APPID);
        WXImageObject imageObject = new WXImageObject();
        imageObject.setImagePath(imagePath);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap != null) {
            // Keeps the aspect ratio with integer math: a 1080x1920 image gives 150*1920/1080 =
            // 266. The Math.max guards keep the divisor and the height at least 1.
            int height = Math.max(1, THUMB_SIZE * bitmap.getHeight() / Math.max(1, bitmap.getWidth()));
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, height, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Compressed at JPEG quality 80.
            thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
            msg.thumbData = out.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp gives each request its own transaction id.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    public static void shareImageToQQ(Activity activity, String imagePath) {
        Uri uri;
        try {
            // Tries to insert the image into the MediaStore and use the returned content URI. Any
            // exception falls back to a FileProvider URI instead.
            uri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), imagePath,
                    new File(imagePath).getName(), null));
        } catch (Exception e) {
            // The fallback needs a provider declared with the authority package name +
            // ".fileProvider"; otherwise getUriForFile throws.
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", new File(imagePath));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Targets the QQ activity directly. If QQ is absent, startActivity throws
        // ActivityNotFoundException, which is caught below.
        intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.shortShow(activity, "您还没有安装QQ");
        }
    }
}
