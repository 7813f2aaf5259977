package com.galtefen.basemoudle.constants;

public interface Common {

    String BOMB_APPID = "YOUR_BMOB_APP_ID";
    String UMENG_APPID = "YOUR_UMENG_APP_KEY";
}
