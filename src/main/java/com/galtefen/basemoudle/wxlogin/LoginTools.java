/*
 * Runs WeChat login in two steps. wxLogin sends an authorization request through the app's
 * registered WeChat API. getLoginInfo takes the code that comes back, exchanges it for an access
 * token and then fetches the user profile over HTTP on a background thread. The profile is parsed
 * into WXUserInfoBean and posted on RxBus code 10068. Any failure is logged and shown as a toast
 * on the UI thread.
 */
package com.galtefen.basemoudle.wxlogin;

import android.app.Activity;
import android.content.Context;

import com.elviza.activity.MyApplication;
import com.galtefen.basemoudle.constants.Common;
import com.galtefen.basemoudle.rxbus.RxBus;
import com.galtefen.basemoudle.util.LOG;
import com.galtefen.basemoudle.util.SPUtil;
import com.galtefen.basemoudle.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 微信登录
 */
public class LoginTools {

    /**
     * 拉起微信授权，结果由 WXEntryActivity 通过 RxBus 10067 发出
     */
    public static void wxLogin(Context context) {
        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope is what allows the later /sns/userinfo call.
        req.scope = "snsapi_userinfo";
        req.state = context.getPackageName();
        MyApplication.getWxApi().sendReq(req);
    }

    /**
     * 用授权 code 换取 access_token，再获取用户信息，结果由 RxBus 10068 发出
     */
    public static void getLoginInfo(final Activity activity, final String code) {
        // Network calls may not run on the main thread, so both requests run in sequence on a new
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The base address can be overridden through the URL_WX_API preference;
                    // otherwise the public WeChat API host is used.
                    String base = (String) SPUtil.get("URL_WX_API", "https://api.weixin.qq.com");
                    JsonObject token = get(base + "/sns/oauth2/access_token?appid=" + Common.WX_APPID
                            + "&secret=" + Common.WX_APPSECRET + "&code=" + code + "&grant_type=authorization_code");
                    // A reply without access_token is an error body. Throwing sends it to the
                    // shared failure path, with the body as the message.
                    if (!token.has("access_token")) {
                        throw new IOException(token.toString());
                    }
                    JsonObject user = get(base + "/sns/userinfo?access_token=" + token.get("access_token").getAsString()
                            + "&openid=" + token.get("openid").getAsString());
                    // unionid is required; a profile without it is handled as a failure.
                    if (!user.has("unionid")) {
                        throw new IOException(user.toString());
                    }
                    // Posted from this background thread, so subscribers receive it there unless
                    // they observe on another scheduler.
                    RxBus.getDefault().post(10068, new Gson().fromJson(user, WXUserInfoBean.class));
                } catch (Exception e) {
                    LOG.e("LoginTools", "微信登录失败：" + e.getMessage());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.toastCenter(activity, "登录失败，请重试！");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Blocking GET whose body must be a JSON object. try-with-resources closes the response after
     * the body is read.
     */
    private static JsonObject get(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new Gson().fromJson(response.body().string(), JsonObject.class);
        }
    }
}
