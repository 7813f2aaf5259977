/*
 * Constant ad identifiers for two networks: app IDs and per-format position IDs for GDT and CSJ.
 * It also holds key names prefixed SP_ for the eight per-slot values of each network.
 */
package com.galtefen.basemoudle.base;

public class PositionId {

    //广点通
    public static final String APPID = "YOUR_GDT_APP_ID";
    //开屏广告
    public static final String SPLASH_POS_ID = "7072842739474074";
    //原生广告
    public static final String NATIVE = "1042143739575019";
    //横幅
    public static final String BANNER_POS_ID = "9061746773654162111111111";

    /**
     * These IDs are plain strings; only their exact text matters.
     */
    public static final String AD_CHA_PING = "9072964013640041";
    public static final String AD_REWARD = "3072243799273038";


    //穿山甲=========================================

    public static final String APPID_CSJ = "YOUR_CSJ_APP_ID";
    //开屏广告
    public static final String SPLASH_POS_ID_CSJ = "887597365";
    //原生广告
    public static final String NATIVE_CSJ = "951707740";
    //横幅
    public static final String BANNER_POS_ID_CSJ = "945679246111111111";

    public static final String AD_REWARD_CSJ = "946920137";
    public static final String AD_CHA_PING_CSJ = "949272203";

    /**
     * Each key's value equals its own name, and the names follow the GDT_ and CSJ_ fields of
     * ADSetBean and permissions_weights.
     */
    public static final String SP_GDT_SPLASH = "SP_GDT_SPLASH";
    public static final String SP_GDT_BANNER = "SP_GDT_BANNER";
    public static final String SP_GDT_NATIVE = "SP_GDT_NATIVE";
    public static final String SP_GDT_REWARD = "SP_GDT_REWARD";

    public static final String SP_CSJ_SPLASH = "SP_CSJ_SPLASH";
    public static final String SP_CSJ_BANNER = "SP_CSJ_BANNER";
    public static final String SP_CSJ_NATIVE = "SP_CSJ_NATIVE";
    public static final String SP_CSJ_REWARD = "SP_CSJ_REWARD";


}
