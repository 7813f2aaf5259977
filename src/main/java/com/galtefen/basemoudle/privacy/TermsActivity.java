/*
 * Shows the user agreement as scrollable text, reusing PrivacyPolicyActivity.page so both pages
 * share one layout and style.
 */
package com.galtefen.basemoudle.privacy;

import android.app.Activity;
import android.os.Bundle;

/**
 * 用户协议
 */
public class TermsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PrivacyPolicyActivity.page(this, "用户协议", "本应用提供视频和图片的去水印、加水印、剪辑、拼图等工具及运营教程。"
                + "您可以使用手机号码或微信登录，请妥善保管账号和密码。会员通过微信支付开通，期限自支付成功起计算。"
                + "请勿处理侵犯他人著作权或其他合法权益的内容，由此产生的责任由您自行承担。"));
    }
}
