/*
 * Plays a video from the "url" extra in a JzvdStd player and can download it to the album. The
 * same url feeds the player, the Glide-loaded poster image and the download. Playback starts in
 * onResume and all players are released in onPause, so leaving the page stops the video; back
 * presses go to Jzvd first. Saving runs confirm dialog, storage permissions, progress dialog, then
 * OkhttpUtil.downLoadFile into a timestamped .mp4 under MainActivity.PATH.
 */
package com.elviza.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.galtefen.basemoudle.gdt.OnDialogOnclikListener;
import com.galtefen.basemoudle.gdt.UtilDialog;
import com.galtefen.basemoudle.util.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.elviza.R;
import com.elviza.util.DisplayUtil;
import com.elviza.util.FileUtil;
import com.elviza.util.OkhttpUtil;
import com.elviza.util.Utils;

import io.reactivex.functions.Consumer;

/**
 * 预览去水印后的网络视频，保存到相册
 */
public class PlaySaveNetVieoActivity extends AppCompatActivity {

    View title_btn_back, tv_save;
    TextView tv_title;
    JzvdStd myJzvdStd;

    String url = "";
    String outPath = "";
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_save_vieo);
        title_btn_back = findViewById(R.id.title_btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_save = findViewById(R.id.tv_save);
        myJzvdStd = (JzvdStd) findViewById(R.id.videoplayer);
        tv_title.setText("去水印结果");
        title_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilDialog.showWarningDialog(PlaySaveNetVieoActivity.this, "取消", "确定", "是否保存视频？", new OnDialogOnclikListener() {
                    @Override
                    public void confirm() {
                        save();
                    }
                });
            }
        });
        url = getIntent().getStringExtra("url");
        // The second argument is the title text the player shows.
        myJzvdStd.setUp(url, "预览视频");

        ImageView imageView = myJzvdStd.posterImageView;
        // Replaces the poster's layout params with full width, content height, vertical centring
        // and a 10dp top margin. setAdjustViewBounds then lets the height follow the image's
        // aspect ratio.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, DisplayUtil.dp2px(this, 10), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageView.setLayoutParams(layoutParams);
        imageView.setId(10);
        imageView.setAdjustViewBounds(true);
        // Glide is given the video url itself to produce the poster.
        Glide.with(this).load(url).into(myJzvdStd.posterImageView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. Because onPause releases the players, playback restarts after
        // returning from another screen.
        myJzvdStd.startVideo();
    }

    public void save() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        // Without both storage permissions nothing happens.
                        if (aBoolean) {
                            mProgressDialog = Utils.openProgressDialog(PlaySaveNetVieoActivity.this);
                            // The millisecond timestamp keeps repeated saves from overwriting each
                            // other.
                            outPath = MainActivity.PATH + "/video" + System.currentTimeMillis() + ".mp4";
                            OkhttpUtil.downLoadFile(PlaySaveNetVieoActivity.this, url, outPath, new OkhttpUtil.OnDataBackListener<String>() {
                                @Override
                                public void onDataBack(String path) {
                                    // The dialog is closed whether or not the download worked; a
                                    // null path means failure.
                                    if (mProgressDialog != null) {
                                        mProgressDialog.cancel();
                                    }
                                    if (path != null) {
                                        FileUtil.ablumUpdate(getContext(), path);
                                        ToastUtil.toastCenter(getContext(), "已成功保存到手机相册里");
                                    } else {
                                        ToastUtil.toastCenter(getContext(), "保存失败，请重试");
                                    }
                                }
                            });
                        }
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases every Jzvd player, not only this page's.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // If the player consumes the press itself, for example to leave full screen, the page
        // stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    public Context getContext() {
        return this;
    }
}
