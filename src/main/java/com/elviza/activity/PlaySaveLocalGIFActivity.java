/*
 * Previews an image or animated GIF whose path arrives in the url extra and, after the user
 * confirms a dialog, registers that file with the system gallery. The save button opens the
 * confirm dialog, confirm calls save, and save requests storage permissions before calling
 * showInPicture. The file at url is not copied; it is only announced to the media scanner. Umeng
 * analytics page calls are paired in onResume and onPause.
 */
package com.elviza.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.galtefen.basemoudle.gdt.OnDialogOnclikListener;
import com.galtefen.basemoudle.gdt.UtilDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.elviza.R;
import com.galtefen.basemoudle.util.ToastUtil;

import io.reactivex.functions.Consumer;

import java.io.File;

/**
 * 预览保存动态图
 */
public class PlaySaveLocalGIFActivity extends AppCompatActivity {

    View title_btn_back, tv_save;
    TextView tv_title;
    ImageView iv_gif;

    /**
     * Local file path taken from the url extra; Glide displays it and showInPicture registers it
     * as the file.
     */
    String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_save_gif);
        title_btn_back = findViewById(R.id.title_btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_save = findViewById(R.id.tv_save);
        iv_gif = (ImageView) findViewById(R.id.iv_gif);
        tv_title.setText("预览效果");
        title_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilDialog.showWarningDialog(PlaySaveLocalGIFActivity.this, "取消", "确定", "是否保存图片？", new OnDialogOnclikListener() {
                    @Override
                    public void confirm() {
                        save();
                    }
                });
            }
        });
        url = getIntent().getStringExtra("url");
        Glide.with(this).load(url).into(iv_gif);
    }


    public void save() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        showInPicture();
                    }
                });
    }

    /**
     * 最简单的插入图片到系统图库方式。
     * 插入到系统图库
     */
    public void showInPicture() {
        //在相册中显示
        File file = new File(url);
        Uri uri = null;
        try {
            // Below Android N a file Uri is broadcast directly. From N on, a MediaStore row whose
            // DATA column holds the path is inserted, and the content Uri it returns is broadcast
            // instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(file);
            } else {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, url);
                uri = getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            }
            // The scan broadcast is what makes the file appear in the gallery; an exception in
            // either branch skips it and shows the failure toast instead of the success one.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            ToastUtil.toastCenter(getContext(), "已成功保存到手机相册里");
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.toastCenter(getContext(), "保存失败，请重试！");
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // The analytics agent relies on matching onResume and onPause calls to time the page
        // session.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Returns the activity itself as the context for toasts.
     */
    public Context getContext() {
        return this;
    }
}
