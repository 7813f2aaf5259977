/*
 * Shows a fixed usage guide. When the page is created, each entry of steps becomes one TextView,
 * appended in order to ll_steps. The back button closes the page.
 */
package com.elviza.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;
import com.elviza.R;
import com.elviza.util.DisplayUtil;

/**
 * 使用教程：如何复制分享链接、如何使用去水印/封面/图集
 */
public class CourseActivity extends AppCompatActivity {

    View title_btn_back;
    LinearLayout ll_steps;

    /**
     * Display order follows array order. Adding an entry adds one more paragraph with no layout
     * change.
     */
    private String[] steps = {
            "第一步：打开抖音、快手、微视等短视频App，找到想要保存的视频或图集。",
            "第二步：点击视频右下角的「分享」按钮，在弹出的菜单里选择「复制链接」。",
            "第三步：回到本App，在首页点击「去水印」（或图片编辑里的「视频封面」、首页的「图集」），把复制的内容粘贴到输入框。整段分享文字也可以，会自动找出其中的链接。",
            "第四步：点击解析按钮，稍等片刻即可预览去掉水印的视频、视频封面或图集里的全部图片。",
            "第五步：点击「保存」，视频或图片就会保存到手机相册里。",
            "温馨提示：每天可免费使用1次，观看激励视频可再获得5次；开通VIP不限次数。"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course);
        title_btn_back = findViewById(R.id.title_btn_back);
        ll_steps = findViewById(R.id.ll_steps);
        title_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        for (String step : steps) {
            TextView textView = new TextView(this);
            textView.setText(step);
            // TextView.setTextSize(float) takes 15 as scaled pixels. Line gap and bottom padding
            // are converted from dp, so spacing follows screen density.
            textView.setTextSize(15);
            textView.setTextColor(0xff333333);
            textView.setLineSpacing(DisplayUtil.dp2px(this, 4), 1f);
            textView.setPadding(0, 0, 0, DisplayUtil.dp2px(this, 15));
            ll_steps.addView(textView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
