/*
 * Initializes shared services once per process. SPUtil and UiUtil get the application, Bmob is set
 * up with Common.BOMB_APPID, and a WeChat IWXAPI is created and registered with Common.WX_APPID.
 */
package com.elviza.activity;

import android.app.Application;

import cn.bmob.v3.Bmob;

import com.galtefen.basemoudle.constants.Common;
import com.galtefen.basemoudle.util.SPUtil;
import com.galtefen.basemoudle.util.UiUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MyApplication extends Application {
    private static IWXAPI api;

    @Override
    public void onCreate() {
        super.onCreate();
        SPUtil.init(this);
        UiUtil.init(this);
        Bmob.initialize(this, Common.BOMB_APPID);
        //注册到微信
        api = WXAPIFactory.createWXAPI(this, Common.WX_APPID, true);
        api.registerApp(Common.WX_APPID);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static IWXAPI getWxApi() {
        return api;
    }
}
