/*
 * Answers questions about the current user by re-reading a cached JSON record stored through
 * SPUtil under USER_INFO on every call. When nothing parses, a default non-VIP record with no id
 * stands in, so getUserInfo never returns null.
 */
package com.galtefen.basemoudle.util;

import android.text.TextUtils;

import cn.bmob.v3.helper.GsonUtil;

import com.galtefen.basemoudle.bmobdata.UserInfo;

public class UserUtil {
    /**
     * Holds only the most recent parse, since each getUserInfo call overwrites it.
     */
    private static UserInfo userInfo;

    public static String getUserId() {
        return getUserInfo().getUserId();
    }

    public static Boolean isVIP() {
        return getUserInfo().getVip();
    }

    public static UserInfo getUserInfo() {
        String jsonString = (String) SPUtil.get("USER_INFO", "");
        userInfo = (UserInfo) GsonUtil.toObject(jsonString, UserInfo.class);
        if (userInfo == null) {
            // 没有缓存时设置默认值
            userInfo = new UserInfo();
            userInfo.setVip(false);
            userInfo.setVipType(0);
        }
        return userInfo;
    }

    public static Boolean isLogin() {
        // A missing or empty user id, as in the default record, counts as logged out.
        return !TextUtils.isEmpty(getUserInfo().getUserId());
    }

    /**
     * 会员即将到期
     *
     * @return
     */
    public static Boolean isVIPSoonBecomeDue() {
        return getUserInfo().isVIPSoonBecomeDue();
    }

}
