/*
 * Bmob price record for one integer VIP type.
 */
package com.galtefen.basemoudle.bmobdata;

import cn.bmob.v3.BmobObject;

import java.math.BigDecimal;

/**
 * 支付金额
 */

public class Money extends BmobObject {
    private Integer vipType;
    private Double money;

    public Integer getVipType() {
        return vipType;
    }

    public void setVipType(Integer vipType) {
        this.vipType = vipType;
    }

    /**
     * Returns the amount times 100, rounded, as text: 9.9 gives round(990.0000000000001) = 990 and
     * so "990". A null amount throws on unboxing.
     */
    public String getMoney() {
        return convertDoubleToString(Math.round(money * 100));
    }

    /**
     * String.valueOf gives "990.0", and stripping zeros then plain formatting yields "990" with no
     * exponent.
     */
    private String convertDoubleToString(double d) {
        BigDecimal bd = new BigDecimal(String.valueOf(d));
        return bd.stripTrailingZeros().toPlainString();
    }

    public Double getRealMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }
}
