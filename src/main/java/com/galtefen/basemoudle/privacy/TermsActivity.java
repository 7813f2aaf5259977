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
        setTitle("用户协议");
        setContentView(PrivacyPolicyActivity.page(this, "用户协议", "欢迎使用" + getApplicationInfo().loadLabel(getPackageManager()) + "（以下简称“本应用”）。\n\n"
                + "一、服务内容\n本应用提供视频和图片的去水印、加水印、剪辑、拼图等工具，以及运营教程。\n\n"
                + "二、账号\n您可以使用手机号码或微信登录，请妥善保管您的账号和密码。\n\n"
                + "三、会员服务\n会员通过微信支付开通，会员期限自支付成功起计算，到期后需续费。\n\n"
                + "四、使用规范\n请勿使用本应用处理侵犯他人著作权或其他合法权益的内容，由此产生的责任由您自行承担。\n\n"
                + "五、协议变更\n本协议内容更新后将在应用内公布，继续使用即视为同意更新后的协议。"));
    }
}
