/*
 * Bmob cloud object for a feedback entry holding the message, a contact phone and the user id. It
 * has setters only, so the client writes these fields and never reads them back.
 */
package com.galtefen.basemoudle.bmobdata;

import cn.bmob.v3.BmobObject;

/**
 * 意见反馈
 */
public class Feedback extends BmobObject {
    private String content;
    private String mobilePhone;
    private String userId;

    public void setContent(String content) {
        this.content = content;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
