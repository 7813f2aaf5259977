/*
 * Holds one Bmob backend record of ad and permission settings: vendor codes, per-slot integer
 * values for the GDT and CSJ ad networks, and two flags. The fields are public and boxed, so any
 * value the record lacks stays null. toString prints every field except onPauseTime.
 */
package com.galtefen.basemoudle.adutil.manager.bean;

import cn.bmob.v3.BmobObject;

public class ADSetBean extends BmobObject {
    public Integer huawei_code;
    public Integer xiaomi_code;
    public Integer oppo_code;
    public Integer vivo_code;

    public Integer GDT_SPLASH;
    public Integer GDT_BANNER;
    public Integer GDT_NATIVE;
    public Integer GDT_REWARD;

    public Integer CSJ_SPLASH;
    public Integer CSJ_BANNER;
    public Integer CSJ_NATIVE;
    public Integer CSJ_REWARD;
    public Boolean No_Permission;//此用户不进行权限申请
    public Boolean Dialog_Upload;
    /**
     * Primitive int, so it reads 0 rather than null when the record has no value, unlike the boxed
     * fields above.
     */
    public int onPauseTime;


    @Override
    public String toString() {
        return "ADSetBean{" +
                "huawei_code=" + huawei_code +
                ", xiaomi_code=" + xiaomi_code +
                ", oppo_code=" + oppo_code +
                ", vivo_code=" + vivo_code +
                ", GDT_SPLASH=" + GDT_SPLASH +
                ", GDT_BANNER=" + GDT_BANNER +
                ", GDT_NATIVE=" + GDT_NATIVE +
                ", GDT_REWARD=" + GDT_REWARD +
                ", CSJ_SPLASH=" + CSJ_SPLASH +
                ", CSJ_BANNER=" + CSJ_BANNER +
                ", CSJ_NATIVE=" + CSJ_NATIVE +
                ", CSJ_REWARD=" + CSJ_REWARD +
                ", No_Permission=" + No_Permission +
                ", Dialog_Upload=" + Dialog_Upload +
                '}';
    }
}
