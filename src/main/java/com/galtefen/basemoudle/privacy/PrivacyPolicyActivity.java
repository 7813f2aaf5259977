package com.galtefen.basemoudle.privacy;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 隐私政策
 */
public class PrivacyPolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("隐私政策");
        setContentView(page(this, "隐私政策", getApplicationInfo().loadLabel(getPackageManager()) + "（以下简称“本应用”）尊重并保护您的隐私。\n\n"
                + "一、我们收集的信息\n您登录时提供的手机号码或微信授权的昵称、头像、地区，您提交的意见反馈及联系方式，您的会员订单信息。"
                + "处理视频和图片时，文件只在您的设备上处理。\n\n"
                + "二、信息的使用\n上述信息仅用于账号登录、会员服务、订单查询和答复您的反馈。\n\n"
                + "三、第三方服务\n本应用使用微信登录与微信支付、云数据存储及广告服务，这些服务按其各自的隐私政策处理相关信息。\n\n"
                + "四、您的权利\n您可以随时在“我的”页面退出登录或注销账号，注销后您的个人信息和会员信息将被删除。\n\n"
                + "五、联系我们\n如有疑问，请通过“意见反馈”与我们联系。"));
    }

    static ScrollView page(Activity activity, String title, String body) {
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        TextView textView = new TextView(activity);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(15);
        textView.setText(title + "\n\n" + body);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(textView);
        return scrollView;
    }
}
