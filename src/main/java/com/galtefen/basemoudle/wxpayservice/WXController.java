/*
 * Places WeChat Pay APP orders. wxPay builds the unified-order parameters, and post signs them,
 * sends them as XML and parses the XML reply into a map. After a successful order, wxPay builds
 * and signs a second parameter set for opening payment. WXserviceImpl reuses nonceStr and post for
 * order queries. Every network call here blocks, so callers must stay off the main thread.
 */
package com.galtefen.basemoudle.wxpayservice;

import com.galtefen.basemoudle.constants.Common;
import com.galtefen.basemoudle.util.SPUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 微信支付：统一下单（APP 支付）
 */
public class WXController {

    /**
     * 统一下单，返回调起微信支付所需参数（appid、partnerid、prepayid、noncestr、timestamp、package、sign、extdata）及本地订单号 orderCode
     *
     * @param userId 用户 id
     * @param money  金额，单位分
     */
    public Map<String, String> wxPay(String userId, String money) throws Exception {
        // The order number is the current time to the second (14 digits) plus a random number from
        // 100000 to 999999, giving 20 digits in all.
        String orderCode = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())
                + (100000 + new Random().nextInt(900000));
        Map<String, String> data = new HashMap<>();
        data.put("appid", Common.WX_APPID);
        data.put("mch_id", Common.WX_MCH_ID);
        data.put("nonce_str", nonceStr());
        data.put("body", "会员充值");
        // attach carries the user id along with the order.
        data.put("attach", userId);
        data.put("out_trade_no", orderCode);
        // The amount in fen is passed through exactly as given.
        data.put("total_fee", money);
        data.put("spbill_create_ip", "127.0.0.1");
        data.put("notify_url", Common.WX_NOTIFY_URL);
        data.put("trade_type", "APP");
        // post also adds a sign entry to data before sending.
        Map<String, String> result = post("/pay/unifiedorder", data);
        // Both codes must be SUCCESS; otherwise the whole parsed reply goes into the exception
        // message.
        if (!"SUCCESS".equals(result.get("return_code")) || !"SUCCESS".equals(result.get("result_code"))) {
            throw new Exception("unifiedorder: " + result);
        }
        // The second signature covers only appid, partnerid, prepayid, noncestr, timestamp and
        // package. extdata and orderCode are added after signing, so they are not part of it.
        Map<String, String> pay = new HashMap<>();
        pay.put("appid", Common.WX_APPID);
        pay.put("partnerid", Common.WX_MCH_ID);
        pay.put("prepayid", result.get("prepay_id"));
        pay.put("noncestr", nonceStr());
        // Seconds since the epoch.
        pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        pay.put("package", "Sign=WXPay");
        pay.put("sign", sign(pay));
        pay.put("extdata", userId);
        pay.put("orderCode", orderCode);
        return pay;
    }

    static String nonceStr() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 微信支付签名：参数按 key 排序拼成 key=value&...&key=API密钥，MD5 后转大写
     */
    static String sign(Map<String, String> data) throws Exception {
        // TreeMap orders the keys in ascending string order. The sign key and empty or blank
        // values are left out, and values are trimmed. For example, {b=2, a=1, c=" "} becomes
        // a=1&b=2&key= followed by the API key.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(data).entrySet()) {
            if (!"sign".equals(entry.getKey()) && entry.getValue() != null && entry.getValue().trim().length() > 0) {
                sb.append(entry.getKey()).append("=").append(entry.getValue().trim()).append("&");
            }
        }
        sb.append("key=").append(Common.WX_API_KEY);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
        // The digest is read as an unsigned number and zero-padded to 32 hex digits, so leading
        // zero bytes are kept; the result is then upper-cased.
        return String.format("%032x", new BigInteger(1, md5)).toUpperCase(Locale.US);
    }

    /**
     * 签名后以 XML POST 到 URL_WX_PAY 设置的地址，返回解析后的 XML
     */
    static Map<String, String> post(String path, Map<String, String> data) throws Exception {
        // Changes the caller's map: sign is added so it is sent too. sign() ignores any existing
        // sign entry, so the signature never covers itself.
        data.put("sign", sign(data));
        StringBuilder xml = new StringBuilder("<xml>");
        for (Map.Entry<String, String> entry : data.entrySet()) {
            // Each value is wrapped in CDATA so characters like < and & need no escaping.
            xml.append("<").append(entry.getKey()).append("><![CDATA[").append(entry.getValue())
                    .append("]]></").append(entry.getKey()).append(">");
        }
        xml.append("</xml>");
        // The host can be overridden through the URL_WX_PAY preference.
        String url = (String) SPUtil.get("URL_WX_PAY", "https://api.mch.weixin.qq.com") + path;
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("text/xml; charset=utf-8"), xml.toString())).build();
        String body;
        // The response is closed once the body is read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            body = response.body().string();
        }
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(body.getBytes("UTF-8")));
        Map<String, String> result = new HashMap<>();
        // Only direct child elements of the root become entries, keyed by tag name and holding
        // their text; whitespace and other node types are skipped.
        NodeList nodes = doc.getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                result.put(node.getNodeName(), node.getTextContent());
            }
        }
        return result;
    }
}
