/*
 * Configuration strings: the Bmob application ID, an analytics app key, and WeChat app, merchant,
 * API key and notify URL settings.
 */
package com.galtefen.basemoudle.constants;

public interface Common {

    String BOMB_APPID = "YOUR_BMOB_APP_ID";
    String UMENG_APPID = "YOUR_UMENG_APP_KEY";
    String WX_APPID = "YOUR_WX_APP_ID";
    String WX_APPSECRET = "YOUR_WX_APP_SECRET";
    String WX_MCH_ID = "YOUR_WX_MCH_ID";
    String WX_API_KEY = "YOUR_WX_API_KEY";
    String WX_NOTIFY_URL = "YOUR_WX_NOTIFY_URL";
}
