/*
 * Previews a cover image whose address arrives in the "url" extra and downloads it on request. The
 * save button first asks for confirmation. save() then requests storage permissions and, when they
 * are granted, opens a progress dialog and hands url and a timestamped .jpg path under
 * MainActivity.PATH to OkhttpUtil.downLoadFile. The callback closes the dialog and, for a non-null
 * path, passes that path to FileUtil.ablumUpdate before the success toast.
 */
package com.elviza.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.galtefen.basemoudle.gdt.OnDialogOnclikListener;
import com.galtefen.basemoudle.gdt.UtilDialog;
import com.galtefen.basemoudle.util.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.elviza.R;
import com.elviza.util.FileUtil;
import com.elviza.util.OkhttpUtil;
import com.elviza.util.Utils;

import io.reactivex.functions.Consumer;

/**
 * 预览视频封面，保存到相册
 */
public class PlaySaveNetImageActivity extends AppCompatActivity {

    View title_btn_back, tv_save;
    TextView tv_title;
    ImageView iv_image;

    String url = "";
    String outPath = "";
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_save_gif);
        title_btn_back = findViewById(R.id.title_btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_save = findViewById(R.id.tv_save);
        // The image goes into the view with id iv_gif of activity_play_save_gif, and the title is
        // set in code.
        iv_image = (ImageView) findViewById(R.id.iv_gif);
        tv_title.setText("视频封面");
        title_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is downloaded unless the user confirms.
                UtilDialog.showWarningDialog(PlaySaveNetImageActivity.this, "取消", "确定", "是否保存封面？", new OnDialogOnclikListener() {
                    @Override
                    public void confirm() {
                        save();
                    }
                });
            }
        });
        // url is used both to show the image here and as the download source in save().
        url = getIntent().getStringExtra("url");
        Glide.with(this).load(url).into(iv_image);
    }

    public void save() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        // If any permission is refused, nothing happens and no message is shown.
                        if (aBoolean) {
                            mProgressDialog = Utils.openProgressDialog(PlaySaveNetImageActivity.this);
                            // The millisecond timestamp keeps repeated saves from sharing a file
                            // name.
                            outPath = MainActivity.PATH + "/fengmian" + System.currentTimeMillis() + ".jpg";
                            OkhttpUtil.downLoadFile(PlaySaveNetImageActivity.this, url, outPath, new OkhttpUtil.OnDataBackListener<String>() {
                                @Override
                                public void onDataBack(String path) {
                                    // The dialog is closed before either toast, so it does not
                                    // stay up after a failed download.
                                    if (mProgressDialog != null) {
                                        mProgressDialog.cancel();
                                    }
                                    // A null path is taken as a failed download.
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

    public Context getContext() {
        return this;
    }
}
