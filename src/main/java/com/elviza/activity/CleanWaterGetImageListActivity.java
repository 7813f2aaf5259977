/*
 * Lets the user paste a share link, fetch the images behind it, page through them and save all of
 * them to the album. The tv_get handler passes the output of StringUtil.getUrl to
 * OkhttpUtil.clearWarning; when the reply has a non-empty pics list, it refills imgList and
 * rebuilds the pager adapter over it. imgList is shared by the pager, the "n/total" label and
 * save(). Saving first asks for storage permission, then saveImage downloads one image at a time,
 * each callback starting the next, and reports how many succeeded.
 */
package com.elviza.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.galtefen.basemoudle.util.StringUtil;
import com.galtefen.basemoudle.util.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.elviza.R;
import com.elviza.adapter.ImgPagerAdapter;
import com.elviza.bean.CleanWaterDataBeanBeiYong;
import com.elviza.util.FileUtil;
import com.elviza.util.OkhttpUtil;
import com.elviza.util.Utils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 图集：解析分享链接里的全部图片，预览并保存到相册
 */
public class CleanWaterGetImageListActivity extends AppCompatActivity {

    View title_btn_back, question;
    EditText et_path;
    TextView tv_get, tv_clean_url, tv_index, tv_save;
    ViewPager view_pager;

    /**
     * Backs both the pager adapter and the index label. It is cleared and refilled in place on
     * each successful fetch, so the same list object stays shared.
     */
    List<String> imgList = new ArrayList<>();
    ImgPagerAdapter imgPagerAdapter;
    private ProgressDialog mProgressDialog;
    /**
     * Counts the downloads in the current save run whose callback returned a non-null path. It is
     * reset to 0 before each run and read once when the run ends.
     */
    int saveNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_water_get_image_list);
        title_btn_back = findViewById(R.id.title_btn_back);
        question = findViewById(R.id.question);
        et_path = findViewById(R.id.et_path);
        tv_get = findViewById(R.id.tv_get);
        tv_clean_url = findViewById(R.id.tv_clean_url);
        tv_index = findViewById(R.id.tv_index);
        tv_save = findViewById(R.id.tv_save);
        view_pager = findViewById(R.id.view_pager);

        title_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), CourseActivity.class));
            }
        });
        tv_clean_url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_path.setText("");
            }
        });
        view_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so the second of five pages shows "2/5".
                tv_index.setText((position + 1) + "/" + imgList.size());
            }
        });
        tv_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = StringUtil.getUrl(et_path.getText().toString());
                // An empty result from StringUtil.getUrl stops here with a toast, and no request
                // is made.
                if (TextUtils.isEmpty(url)) {
                    ToastUtil.toastCenter(getContext(), "请输入图集链接");
                    return;
                }
                OkhttpUtil.clearWarning(CleanWaterGetImageListActivity.this, url, new OkhttpUtil.OnDataBackListener<CleanWaterDataBeanBeiYong>() {
                    @Override
                    public void onDataBack(CleanWaterDataBeanBeiYong data) {
                        // A null at any level or an empty pics list counts as failure; the images
                        // and adapter already shown stay as they were.
                        if (data != null && data.getData() != null && data.getData().getPics() != null
                                && data.getData().getPics().size() > 0) {
                            imgList.clear();
                            imgList.addAll(data.getData().getPics());
                            // A new adapter is made on every successful fetch, and the label is
                            // set to page 1 to match the new adapter's first page.
                            imgPagerAdapter = new ImgPagerAdapter(getContext(), imgList);
                            view_pager.setAdapter(imgPagerAdapter);
                            tv_index.setText("1/" + imgList.size());
                            // The save button only appears once a list has loaded.
                            tv_save.setVisibility(View.VISIBLE);
                        } else {
                            ToastUtil.toastCenter(getContext(), "获取图集失败，请输入正确的图集链接！！！");
                        }
                    }
                });
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    public void save() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        // Runs only when both storage permissions were granted and there is at
                        // least one image to save.
                        if (aBoolean && imgList.size() > 0) {
                            mProgressDialog = Utils.openProgressDialog(CleanWaterGetImageListActivity.this);
                            saveNum = 0;
                            // A copy is passed so that a new fetch clearing imgList while
                            // downloads are running does not change the list being saved. The
                            // single timestamp gives every file of the batch a common name prefix.
                            saveImage(new ArrayList<>(imgList), 0, System.currentTimeMillis());
                        }
                    }
                });
    }

    // 逐张下载，全部完成后提示
    private void saveImage(final List<String> list, final int index, final long time) {
        // Past the last index the run is over, so the dialog is closed and the result reported. A
        // saveNum of 0 means every download came back null.
        if (index >= list.size()) {
            if (mProgressDialog != null) {
                mProgressDialog.cancel();
            }
            if (saveNum > 0) {
                ToastUtil.toastCenter(getContext(), "已成功保存" + saveNum + "张图片到手机相册里");
            } else {
                ToastUtil.toastCenter(getContext(), "保存失败，请重试");
            }
            return;
        }
        // Files are numbered from 1, e.g. tuji<time>_1.jpg, then tuji<time>_2.jpg.
        String outPath = MainActivity.PATH + "/tuji" + time + "_" + (index + 1) + ".jpg";
        OkhttpUtil.downLoadFile(this, list.get(index), outPath, new OkhttpUtil.OnDataBackListener<String>() {
            @Override
            public void onDataBack(String path) {
                if (path != null) {
                    saveNum++;
                    FileUtil.ablumUpdate(getContext(), path);
                }
                if (mProgressDialog != null) {
                    // Integer percent of images handled, failed ones included. With 3 images the
                    // bar goes 33, 66, 100.
                    mProgressDialog.setProgress((index + 1) * 100 / list.size());
                }
                // The next download starts only from this callback, so images are fetched strictly
                // one after another.
                saveImage(list, index + 1, time);
            }
        });
    }

    private Context getContext() {
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent.onResume and onPause are paired with this page's resume and pause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
