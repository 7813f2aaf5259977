/*
 * Queries a WeChat Pay order by its local order number through WXController.post, which signs the
 * request, sends it as XML and returns the parsed reply; the call blocks on the network.
 */
package com.galtefen.basemoudle.wxpayservice;

import com.galtefen.basemoudle.constants.Common;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信支付：查询订单
 */
public class WXserviceImpl {

    /**
     * 查询订单，返回结果含 trade_state（SUCCESS 为已支付）
     */
    public Map<String, String> orderQuery(String orderCode) throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("appid", Common.WX_APPID);
        data.put("mch_id", Common.WX_MCH_ID);
        data.put("out_trade_no", orderCode);
        data.put("nonce_str", WXController.nonceStr());
        return WXController.post("/pay/orderquery", data);
    }
}
