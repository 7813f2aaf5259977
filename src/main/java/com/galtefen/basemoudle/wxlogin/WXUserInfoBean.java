/*
 * In getLoginInfo, Gson fills these fields by matching JSON keys to the field names.
 */
package com.galtefen.basemoudle.wxlogin;

/**
 * 微信用户信息 (/sns/userinfo)
 */
public class WXUserInfoBean {
    public String openid;
    public String unionid;
    public String nickname;
    public int sex;
    public String province;
    public String city;
    public String country;
    public String headimgurl;
}
