/*
 * Maps a Bmob record with two switches, whether to load ads and whether to request permissions,
 * plus the same eight per-slot GDT and CSJ integers as ADSetBean. All fields are boxed, so missing
 * values are null, and toString prints every one.
 */
package com.galtefen.basemoudle.adutil.manager.bean;

import cn.bmob.v3.BmobObject;

public class permissions_weights extends BmobObject {
    public Boolean isShowAD;//是否拉取广告
    public Boolean isApplyQuanXian;//是否申请权限
    public Integer GDT_SPLASH;
    public Integer GDT_BANNER;
    public Integer GDT_NATIVE;
    public Integer GDT_REWARD;

    public Integer CSJ_SPLASH;
    public Integer CSJ_BANNER;
    public Integer CSJ_NATIVE;
    public Integer CSJ_REWARD;

    @Override
    public String toString() {
        return "permissions_weights{" +
                "isShowAD=" + isShowAD +
                ", isApplyQuanXian=" + isApplyQuanXian +
                ", GDT_SPLASH=" + GDT_SPLASH +
                ", GDT_BANNER=" + GDT_BANNER +
                ", GDT_NATIVE=" + GDT_NATIVE +
                ", GDT_REWARD=" + GDT_REWARD +
                ", CSJ_SPLASH=" + CSJ_SPLASH +
                ", CSJ_BANNER=" + CSJ_BANNER +
                ", CSJ_NATIVE=" + CSJ_NATIVE +
                ", CSJ_REWARD=" + CSJ_REWARD +
                '}';
    }

}
