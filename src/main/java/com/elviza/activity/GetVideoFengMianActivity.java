/*
 * Takes a pasted short-video link, pulls a URL out of it and asks OkhttpUtil.getFengMian for that
 * video's cover. It then opens PlaySaveNetImageActivity with the returned image address. Non-VIP
 * users for whom BaseSplashActivity.isApplyQuanXian is set have a daily quota, kept in the
 * preferences under WATER_NUM and OLD_TIME. getNum() resets that quota to 1 each new day, each
 * successful fetch takes one, and a completed rewarded ad adds 5. The screen also lists the
 * supported platforms through LogoAdapter, links to CourseActivity for help, and reports resume
 * and pause to Umeng.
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

public class GetVideoFengMianActivity extends AppCompatActivity  {
    private static final String TAG = "GetVideoFengMianActivity";
    EditText et_path;
    TextView tv_get, tv_clean_url;
    RecyclerView rc_view;

    /**
     * The list is filled by initLogoData() before the adapter is built from it in onCreate.
     */
    List<LogoBean> logoBeans = new ArrayList<>();
    LogoAdapter logoAdapter;
    View title_btn_back;

    ImageView question;
    /**
     * The preference keys for the remaining quota and the day it applies to; getNum() and the
     * click handlers share them.
     */
    private String WATER_NUM = "fengmian_num";
    private String OLD_TIME = "fengmian_old_time";
    String test = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_video_fengmian);
        // Turns on RxFFmpeg debug output for the whole process while this screen is created.
        RxFFmpegInvoke.getInstance().setDebug(true);
        rc_view = findViewById(R.id.rc_view);
        tv_get = findViewById(R.id.tv_get);
        tv_clean_url = findViewById(R.id.tv_clean_url);
        et_path = findViewById(R.id.et_path);
        title_btn_back = findViewById(R.id.title_btn_back);
        question = findViewById(R.id.question);
        et_path.setText(test);

        // Runs before LogoAdapter is constructed so the adapter is given the filled list.
        initLogoData();
        logoAdapter = new LogoAdapter(logoBeans);
        rc_view.setAdapter(logoAdapter);
        title_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_clean_url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_path.setText("");
            }
        });
        tv_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the URL extracted by StringUtil.getUrl is sent; a paste with no URL that it
                // can find gives an empty result and stops here.
                final String url = StringUtil.getUrl(et_path.getText().toString());
                if (TextUtils.isEmpty(url)) {
                    ToastUtil.toastCenter(GetVideoFengMianActivity.this, "请输入视频链接");
                    return;
                }
                // getNum() also applies the daily reset, so the first tap on a new day sees a
                // count of 1 even if yesterday ended at 0.
                if (getNum() >= 1) {

                    OkhttpUtil.getFengMian(GetVideoFengMianActivity.this, url, new OkhttpUtil.OnDataBackListener<CleanWaterDataBeanBeiYong>() {

                        @Override
                        public void onDataBack(CleanWaterDataBeanBeiYong response) {

                            // A response counts as success when data's url field is non-empty,
                            // while the address passed to the next screen is data's img field.
                            if (response != null && response.getData() != null && !TextUtils.isEmpty(response.getData().getUrl())) {
                                final Intent intent1 = new Intent(GetVideoFengMianActivity.this, PlaySaveNetImageActivity.class);
                                intent1.putExtra("url", response.getData().getImg());
                                startActivity(intent1);
                                // For metered users one use is deducted after launching the
                                // viewer, e.g. 1 becomes 0 and the next tap shows the ad dialog.
                                // For everyone else 1 is stored, although getNum() ignores it for
                                // them.
                                if (!UserUtil.isVIP() && BaseSplashActivity.isApplyQuanXian)
                                    SPUtil.put(WATER_NUM, getNum() - 1);
                                else SPUtil.put(WATER_NUM, 1);
                            }else {
                                ToastUtil.toastCenter(GetVideoFengMianActivity.this,"获取封面失败，请输入正确的短视频链接！！！");
                            }
                        }
                    });
                } else {
                    // Shown when the quota is 0 or less; the positive button runs a rewarded ad,
                    // and the negative button just closes the dialog.
                    CommonDialog dialog = new CommonDialog(GetVideoFengMianActivity.this);
                    dialog.setPositive("确定");
                    dialog.setNegtive("取消");
                    dialog.setTitle("温馨提示").setMessage("您今日获取封面次数已用尽，请点击确定,观看完视频，今日获取封面次数即可增加5次！").setSingle(false)
                            .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                                @Override
                                public void onPositiveClick() {
                                    RwardManager.showAD(GetVideoFengMianActivity.this, new OnADRewardListener() {
                                        @Override
                                        public void onAdReward() {
                                            // getNum() runs again inside the reward callback, so a
                                            // day change is applied before adding, e.g. 0 plus 5
                                            // gives five more fetches.
                                            SPUtil.put(WATER_NUM, getNum() + 5);
                                            ToastUtil.toastCenter(GetVideoFengMianActivity.this, "恭喜您，获得5次获取封面使用机会");
                                        }
                                    });
                                    // The dialog closes as soon as the ad is requested, without
                                    // waiting for the reward callback.
                                    dialog.dismiss();

                                }

                                @Override
                                public void onNegtiveClick() {
                                    dialog.dismiss();
                                }
                            }).show();

                }
            }
        });

        question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GetVideoFengMianActivity.this, CourseActivity.class);
                startActivity(intent);
            }
        });
    }

    // Remaining uses for today; resets to 1 on a new day, unlimited for VIPs or without the permission flag
    private int getNum() {
        // VIPs and users without the permission flag get 10000 without reading or writing
        // preferences, so their count never drops.
        if (UserUtil.isVIP()) {
            return 10000;
        }
        if (!BaseSplashActivity.isApplyQuanXian) return 10000;
        // Days are compared as formatted date strings. The first call ever only records today and
        // keeps any stored count, while a later date overwrites the count with 1.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        String time = sdf.format(new Date(System.currentTimeMillis()));
        String oldTime = (String) SPUtil.get(OLD_TIME, "");
        if (oldTime.equals("")) {
            SPUtil.put(OLD_TIME, time);
        } else {
            if (!time.equals(oldTime)) {
                SPUtil.put(OLD_TIME, time);
                SPUtil.put(WATER_NUM, 1);
            }
        }
        // The default of 1 gives a fresh install one fetch before any ad is needed.
        int num = (int) SPUtil.get(WATER_NUM, 1);
        return num;
    }


    /**
     * The list is cleared first so that calling this again does not duplicate the eleven platform
     * entries.
     */
    private void initLogoData() {
        logoBeans.clear();
        logoBeans.add(new LogoBean(R.drawable.other_icon_1, "斗音获取封面"));
        logoBeans.add(new LogoBean(R.drawable.other_icon_3, "火山获取封面"));
        logoBeans.add(new LogoBean(R.drawable.other_icon_4, "美拍获取封面"));
        logoBeans.add(new LogoBean(R.drawable.other_icon_5, "秒拍获取封面"));
        logoBeans.add(new LogoBean(R.drawable.other_icon_6, "微视获取封面"));
        logoBeans.add(new LogoBean(R.drawable.other_icon_7, "网易云获取封面"));
        logoBeans.add(new LogoBean(R.drawable.other_icon_8, "小影获取封面"));
        logoBeans.add(new LogoBean(R.drawable.other_icon_9, "微博获取封面"));
        logoBeans.add(new LogoBean(R.drawable.other_icon_10, "皮皮虾获取封面"));
        logoBeans.add(new LogoBean(R.drawable.other_icon_11, "映客获取封面"));
        logoBeans.add(new LogoBean(R.drawable.other_icon_12, "小咖秀获取封面"));
    }


    /**
     * MobclickAgent.onResume and onPause are paired with the activity lifecycle so that Umeng can
     * track sessions on this screen.
     */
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
