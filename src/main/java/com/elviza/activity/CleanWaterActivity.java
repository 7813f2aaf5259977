/*
 * Takes a short-video link, asks the server through OkhttpUtil for a watermark-free address, and
 * opens PlaySaveNetVieoActivity on the result. A daily use count gates each request and is kept in
 * SPUtil under two keys. getNum returns that count, or 10000 for VIP users or when
 * BaseSplashActivity.isApplyQuanXian is false. A successful request lowers the count by one only
 * for non-VIP users when isApplyQuanXian is true. Once the count drops below 1, a dialog offers a
 * rewarded ad that adds 5 uses.
 */
package com.elviza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galtefen.basemoudle.adutil.manager.RwardManager;
import com.galtefen.basemoudle.adutil.manager.listener.OnADRewardListener;
import com.galtefen.basemoudle.base.BaseSplashActivity;
import com.galtefen.basemoudle.dialog.CommonDialog;
import com.galtefen.basemoudle.util.SPUtil;
import com.galtefen.basemoudle.util.UserUtil;
import com.umeng.analytics.MobclickAgent;
import com.elviza.R;
import com.elviza.bean.CleanWaterDataBeanBeiYong;
import com.elviza.bean.LogoBean;
import com.elviza.util.OkhttpUtil;
import com.galtefen.basemoudle.util.StringUtil;
import com.galtefen.basemoudle.util.ToastUtil;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CleanWaterActivity extends AppCompatActivity {
    private static final String TAG = "CleanWaterActivity";

    RecyclerView rc_view;
    /**
     * Filled by initLogoData; LogoAdapter is built on this same list instance.
     */
    List<LogoBean> logoBeans = new ArrayList<>();
    LogoAdapter logoAdapter;

    TextView tv_get;
    TextView tv_clean_url;
    EditText et_path;
    ImageView question;

    /**
     * Preference keys shared by getNum, the success path and the reward callback, so all three
     * read and write the same stored count and date.
     */
    private String WATER_NUM = "water_num";
    private String OLD_TIME = "old_time";
    View title_btn_back;

    String test = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_water);
        RxFFmpegInvoke.getInstance().setDebug(true);
        rc_view = findViewById(R.id.rc_view);
        tv_get = findViewById(R.id.tv_get);
        tv_clean_url = findViewById(R.id.tv_clean_url);
        et_path = findViewById(R.id.et_path);
        title_btn_back = findViewById(R.id.title_btn_back);
        question = findViewById(R.id.question);
        // This text is written before the intent's "url" extra is checked, so a non-empty extra
        // replaces it.
        et_path.setText(test);
        // logoBeans must be filled before LogoAdapter is created with it, because nothing notifies
        // the adapter later.
        initLogoData();
        logoAdapter = new LogoAdapter(logoBeans);
        rc_view.setAdapter(logoAdapter);

        title_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String url = getIntent().getStringExtra("url");
        // A missing or empty "url" extra leaves the field's earlier text unchanged.
        if (!TextUtils.isEmpty(url)) {
            et_path.setText(url);
        }

        tv_clean_url.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                et_path.setText("");
            }
        });
        tv_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field text goes through StringUtil.getUrl; an empty result only shows a
                // prompt and sends no request.
                String url = StringUtil.getUrl(et_path.getText().toString());
                if (TextUtils.isEmpty(url)) {
                    ToastUtil.toastCenter(CleanWaterActivity.this, "请输入视频链接");
                } else {
                    // getNum also rolls the date over, so the first tap on a new day sees the
                    // count reset to 1 before this comparison; VIP users always pass with 10000.
                    if (getNum() >= 1) {
                        OkhttpUtil.clearWarning(CleanWaterActivity.this, url, new OkhttpUtil.OnDataBackListener<CleanWaterDataBeanBeiYong>() {
                            @Override
                            public void onDataBack(CleanWaterDataBeanBeiYong data) {
                                // Opening the player and updating the count happen only when the
                                // response holds a non-empty URL; a null response, null data or
                                // empty URL shows the failure toast and leaves the count
                                // unchanged.
                                if (data != null && data.getData() != null && !TextUtils.isEmpty(data.getData().getUrl())) {
                                    Intent intent = new Intent(CleanWaterActivity.this, PlaySaveNetVieoActivity.class);
                                    intent.putExtra("url", data.getData().getUrl());
                                    startActivity(intent);
                                    // Example: a non-VIP user with isApplyQuanXian true and a
                                    // count of 1 ends at 0, so the next tap opens the reward
                                    // dialog. In the other branch the stored count is set to 1,
                                    // but getNum returns 10000 in exactly those cases and never
                                    // reads it.
                                    if (!UserUtil.isVIP() && BaseSplashActivity.isApplyQuanXian) {
                                        SPUtil.put(WATER_NUM, getNum() - 1);
                                    } else {
                                        SPUtil.put(WATER_NUM, 1);
                                    }
                                } else {
                                    ToastUtil.toastCenter(CleanWaterActivity.this, "去除水印失败，请输入正确的短视频链接！！！");
                                }
                            }
                        });
                    } else {
                        // Reached when getNum returns 0 or less.
                        CommonDialog dialog = new CommonDialog(CleanWaterActivity.this);
                        dialog.setPositive("确定");
                        dialog.setNegtive("取消");
                        dialog.setTitle("温馨提示").setMessage("您今日去水印次数已用尽，请点击确定," +
                                "观看完视频，今日去水印次数即可增加5次！").setSingle(false).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                            @Override
                            public void onPositiveClick() {
                                // The dialog closes right after the ad is requested; the extra
                                // uses are written only if onAdReward fires.
                                RwardManager.showAD(CleanWaterActivity.this, new OnADRewardListener() {
                                    @Override
                                    public void onAdReward() {
                                        // The count is re-read at reward time, so 0 becomes 5; a
                                        // day change in between would first reset it to 1, giving
                                        // 6.
                                        SPUtil.put(WATER_NUM, getNum() + 5);
                                        ToastUtil.toastCenter(CleanWaterActivity.this, "恭喜您，获得5次去水印使用机会");
                                    }
                                });
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegtiveClick() {
                                dialog.dismiss();
                            }
                        }).show();
                    }

                }
            }
        });


        question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CleanWaterActivity.this, CourseActivity.class);
                startActivity(intent);
            }
        });

    }

    // Remaining uses for today; resets to 1 when the stored date differs from today
    private int getNum() {
        if (UserUtil.isVIP()) {
            return 10000;
        }
        if (!BaseSplashActivity.isApplyQuanXian) {
            return 10000;
        }
        // Day precision in the device's default time zone means the stored date differs only once
        // the calendar day changes. Example: a stored date of yesterday is overwritten and
        // WATER_NUM is set to 1 before the read. On first run only the date is stored, and the
        // count keeps its default.
        String s = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis()));
        String oldTime = (String) SPUtil.get(OLD_TIME, "");
        if (oldTime.equals("")) {
            SPUtil.put(OLD_TIME, s);
        } else {
            if (!s.equals(oldTime)) {
                SPUtil.put(OLD_TIME, s);
                SPUtil.put(WATER_NUM, 1);
            }
        }
        // The cast relies on WATER_NUM always being stored as an int, which holds for every put in
        // this class; the default of 1 gives a fresh install one use.
        return (Integer) SPUtil.get(WATER_NUM, 1);
    }

    private void initLogoData() {
        // Clearing first keeps a second call from duplicating the eleven entries.
        logoBeans.clear();
        logoBeans.add(new LogoBean(R.drawable.other_icon_1, "斗音去水印"));
        logoBeans.add(new LogoBean(R.drawable.other_icon_3, "火山去水印"));
        logoBeans.add(new LogoBean(R.drawable.other_icon_4, "美拍去水印"));
        logoBeans.add(new LogoBean(R.drawable.other_icon_5, "秒拍去水印"));
        logoBeans.add(new LogoBean(R.drawable.other_icon_6, "微视去水印"));
        logoBeans.add(new LogoBean(R.drawable.other_icon_7, "网易云去水印"));
        logoBeans.add(new LogoBean(R.drawable.other_icon_8, "小影去水印"));
        logoBeans.add(new LogoBean(R.drawable.other_icon_9, "微博去水印"));
        logoBeans.add(new LogoBean(R.drawable.other_icon_10, "皮皮虾去水印"));
        logoBeans.add(new LogoBean(R.drawable.other_icon_11, "映客去水印"));
        logoBeans.add(new LogoBean(R.drawable.other_icon_12, "小咖秀去水印"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng's onResume and onPause are paired across these two lifecycle callbacks so it can
        // track the page session.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
