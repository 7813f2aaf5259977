/*
 * Bmob record holding two URLs, a preferred one and a fallback; toString wraps each in single
 * quotes.
 */
package com.galtefen.basemoudle.bean;

import cn.bmob.v3.BmobObject;

public class ShuiYinUrl extends BmobObject {
    public String FirstUrl;//首选
    public String BeiYongUrl;//备用

    @Override
    public String toString() {
        return "ShuiYinUrl{" +
                "FirstUrl='" + FirstUrl + '\'' +
                ", BeiYongUrl='" + BeiYongUrl + '\'' +
                '}';
    }
}
