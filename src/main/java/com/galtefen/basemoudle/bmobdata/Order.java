/*
 * Bmob cloud object for a membership order: order code, user, payment type, paid flag and time,
 * membership type, expected amount, and a deal flag showing whether membership time has already
 * been added. Most fields have setters only. vipType and deal also have getters so code that reads
 * orders back can check them.
 */
package com.galtefen.basemoudle.bmobdata;

import cn.bmob.v3.BmobObject;

/**
 * 订单
 */
public class Order extends BmobObject {
    private String orderCode;
    private String userId;
    /**
     * 1 微信支付
     */
    private Integer payType;
    /**
     * Wrapper types allow null, which stays distinct from false or 0 for fields that were never
     * set.
     */
    private Boolean pay;
    private String payTime;
    private Integer vipType;
    /**
     * 是否已经处理（会员时间已加上）
     */
    private Boolean deal;
    /**
     * The expected amount is kept as text, not as a number.
     */
    private String shouldPayMoney;

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    public void setPay(Boolean pay) {
        this.pay = pay;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public Integer getVipType() {
        return vipType;
    }

    public void setVipType(Integer vipType) {
        this.vipType = vipType;
    }

    public Boolean getDeal() {
        return deal;
    }

    public void setDeal(Boolean deal) {
        this.deal = deal;
    }

    public void setShouldPayMoney(String shouldPayMoney) {
        this.shouldPayMoney = shouldPayMoney;
    }
}
