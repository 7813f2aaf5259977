/*
 * Bmob user profile with membership data. vip and vipType default to false and 0. dueTime is text
 * in the DateUtils.YMDHMS pattern. dueMillis parses it on every call and returns -1 when the value
 * is missing or unparsable. isDue, differentDaysByMillisecond and isVIPSoonBecomeDue all build on
 * it and compare against the current clock.
 */
package com.galtefen.basemoudle.bmobdata;

import cn.bmob.v3.BmobObject;

import com.galtefen.basemoudle.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 用户信息
 */
public class UserInfo extends BmobObject {
    /**
     * One day in milliseconds: 1000 × 3600 × 24 = 86,400,000.
     */
    private static final long DAY_MILLIS = 1000L * 3600 * 24;

    private String userId;
    private String nickName;
    private String sex;
    private String province;
    private String city;
    private String country;
    private String headPath;
    private String mobilePhone;
    private String password;
    private Boolean vip = false;
    private Integer vipType = 0;
    /**
     * 会员到期时间 yyyy-MM-dd HH:mm:ss
     */
    private String dueTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getHeadPath() {
        return headPath;
    }

    public void setHeadPath(String headPath) {
        this.headPath = headPath;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Boolean getVip() {
        return vip;
    }

    public void setVip(Boolean vip) {
        this.vip = vip;
    }

    public Integer getVipType() {
        return vipType;
    }

    public void setVipType(Integer vipType) {
        this.vipType = vipType;
    }

    public String getDueTime() {
        return dueTime;
    }

    public void setDueTime(String dueTime) {
        this.dueTime = dueTime;
    }

    /**
     * 到期时间的毫秒数，没有或格式不对返回 -1
     */
    private long dueMillis() {
        try {
            // A new SimpleDateFormat is built on each call, and Locale.CHINA fixes the parsing
            // locale. The catch covers a missing dueTime as well as text that does not match the
            // pattern.
            return new SimpleDateFormat(DateUtils.YMDHMS, Locale.CHINA).parse(dueTime).getTime();
        } catch (ParseException | NullPointerException e) {
            return -1;
        }
    }

    /**
     * 会员是否已到期（没有到期时间也算到期）
     */
    public boolean isDue() {
        long due = dueMillis();
        // A result of -1 counts as due, and so does the exact due instant.
        return due < 0 || System.currentTimeMillis() >= due;
    }

    /**
     * 距离到期还剩的整天数
     */
    public int differentDaysByMillisecond() {
        long due = dueMillis();
        if (due < 0) {
            return 0;
        }
        // Integer division truncates toward zero. With 3 days 23 hours left the result is 3, with
        // under a day left it is 0, and 1.5 days after expiry it is -1.
        return (int) ((due - System.currentTimeMillis()) / DAY_MILLIS);
    }

    /**
     * 会员即将到期：是会员、未到期、剩余不超过 3 天
     */
    public boolean isVIPSoonBecomeDue() {
        // A null vip counts as not a member. Example: a member due in 2 days 5 hours gets 2 and
        // true; a member due in 4 days gets false; an expired member fails !isDue().
        return Boolean.TRUE.equals(vip) && !isDue() && differentDaysByMillisecond() <= 3;
    }
}
