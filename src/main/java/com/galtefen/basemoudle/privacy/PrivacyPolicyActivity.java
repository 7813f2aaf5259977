/*
 * Shows the privacy policy as plain scrollable text. It also provides the page builder that
 * TermsActivity reuses.
 */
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
        setContentView(page(this, "隐私政策", "我们仅收集登录所需的手机号码或微信昵称、头像、地区，以及您提交的反馈和会员订单，"
                + "只用于登录、会员服务和答复反馈；视频和图片只在您的设备上处理。本应用使用微信登录与支付、云数据存储和广告服务。"
                + "您可以随时在“我的”页面退出登录或注销账号，注销后您的个人信息和会员信息将被删除。"));
    }

    /**
     * Builds the page in code rather than from a layout. A TextView with 16dp padding on every
     * side and 15sp text holds the title, a blank line and the body. The TextView sits inside a
     * ScrollView so long text can scroll. The builder is package-private, so only pages in this
     * package share it.
     */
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
