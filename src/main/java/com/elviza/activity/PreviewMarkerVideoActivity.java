/*
 * Previews a video given by the "url" intent extra and, depending on the "type" extra, writes a
 * processed copy under MainActivity.PATH. Type 0 blurs a user-drawn rectangle with ffmpeg's delogo
 * filter, type 1 re-encodes with a 1×1 delogo so the output's MD5 can be shown, and type 2
 * overlays a gallery image on the video through EpEditor. A tap on title_right requests storage
 * permission and then runs init to build cmd, then runFFmpegRxJava, whose static subscriber drives
 * the progress dialog and opens PlaySaveLocalVideoActivity with outPath. init and deaLFengMian
 * both read the size fields captured 500 ms after onCreate, so those actions depend on that
 * delayed runnable having already run.
 */
package com.elviza.activity;

import VideoHandle.EpDraw;
import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import ab.umimagemarklib.ImageMark;
import ab.umimagemarklib.Mark;
import ab.umimagemarklib.ShapeMark;
import ab.umimagemarklib.bean.LayerBean;
import ab.umimagemarklib.bean.MarkcoordinateBean;
import ab.umimagemarklib.bean.ShapeBean;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.galtefen.basemoudle.imagevideopicker.GlideEngine;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.elviza.R;
import com.elviza.util.DisplayUtil;
import com.elviza.util.MD5Utils;
import com.galtefen.basemoudle.util.ToastUtil;
import com.elviza.util.Utils;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class PreviewMarkerVideoActivity extends FragmentActivity {
    /**
     * url is the input video path read once in onCreate; imageUrl is set only in the gallery
     * callback, just before deaLFengMian reads it.
     */
    String url, imageUrl;
    /**
     * Output prefix for every generated file; onCreate creates MainActivity.PATH if it is missing
     * so writes under it can succeed.
     */
    String packpath = MainActivity.PATH + "/";
    View title_btn_back, title_right;
    TextView tv_title, tv_desc;
    //标题，简介
    JzvdStd myJzvdStd;
    ShapeMark shapeMark;
    /**
     * Read from the "type" extra with default 0; any value other than 0, 1 or 2 makes the
     * title_right tap do nothing after permission is granted.
     */
    int type;//0去水印，1转md5，2加封面
    /**
     * Overlay where the user drags the rectangle; its marks are in the on-screen pixel space of
     * the texture view, which init scales back to video pixels.
     */
    protected ImageMark imageMark;
    ImageView view_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_mark_video);
        File file = new File(MainActivity.PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        myJzvdStd = findViewById(R.id.videoplayer);
        title_btn_back = findViewById(R.id.title_btn_back);
        title_right = findViewById(R.id.title_right);
        tv_title = findViewById(R.id.tv_title);
        tv_desc = findViewById(R.id.tv_desc);
        view_content = findViewById(R.id.view_content);
        imageMark = findViewById(R.id.imagemark);
        url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        String desc = getIntent().getStringExtra("desc");
        type = getIntent().getIntExtra("type", 0);
        RxPermissions rxPermissions = new RxPermissions(this);

        imageMark.setImageview(view_content);
        title_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The consumer gets a single boolean, true only when both storage permissions are
                // granted; a denial silently does nothing.
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) {
                                if (aBoolean) {
                                    if (type == 0) {
                                        // Only the first mark is used, even if the overlay holds
                                        // several; with no mark the user is asked to choose the
                                        // watermark instead.
                                        if (imageMark.getMarks() != null && imageMark.getMarks().size() > 0) {
                                            MarkcoordinateBean bean = imageMark.getMarks().get(0);
                                            init(url, bean);
                                            runFFmpegRxJava();
                                        } else
                                            ToastUtil.shortShow(getContext(), "请选择要去除的水印");
                                    } else if (type == 1) {
                                        // Passing null is fine because the type 1 branch of init
                                        // never reads markBean.
                                        init(url, null);
                                        runFFmpegRxJava();
                                    } else if (type == 2) {
                                        PictureSelector.create(getActivity())
                                                .openGallery(PictureMimeType.ofImage())
                                                .isCamera(false)
                                                .selectionMode(PictureConfig.SINGLE)
                                                .imageEngine(GlideEngine.createGlideEngine())
                                                .isAndroidQTransform(true)
                                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                    @Override
                                                    public void onResult(List<LocalMedia> result) {
                                                        imageUrl = result.get(0).getPath();
                                                        // On API levels above P the path produced by
                                                        // isAndroidQTransform replaces the plain path, so
                                                        // EpDraw gets a file it can open.
                                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                                            imageUrl = result.get(0).getAndroidQToPath();
                                                        }
                                                        deaLFengMian();
                                                    }

                                                    @Override
                                                    public void onCancel() {
                                                    }
                                                });
                                    }

                                }
                            }
                        });

            }
        });

        tv_title.setText(title);
        tv_desc.setText(desc);
        myJzvdStd.setUp(url, "预览视频");

        // The poster view is re-laid out to full width, vertically centred, with a 10 dp top
        // margin, and filled with a frame of the video via Glide.
        final ImageView thumb = myJzvdStd.posterImageView;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, DisplayUtil.dp2px(this, 10f), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        thumb.setLayoutParams(layoutParams);
        thumb.setId(12);
        thumb.setAdjustViewBounds(true);
        Glide.with(this).load(url).into(myJzvdStd.posterImageView);

        shapeMark = new ShapeMark(Mark.Shape.RECT);
        // Default rectangle for the mark overlay; it is added to imageMark only for type 0, inside
        // the delayed runnable below.
        shapeMark.setLayerBean(new LayerBean(new ShapeBean(623, 266, 0, 0), new ShapeBean(467, 194, 0, 0), 6, "#ffff0000", 0, 0, "rect"));

        // The 500 ms delay gives the player time to lay out its texture view and report the video
        // size; imageMark is then resized to exactly the texture view so mark coordinates and view
        // size share one scale.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                oldWidth = myJzvdStd.textureView.currentVideoWidth;
                oldHeight = myJzvdStd.textureView.currentVideoHeight;
                nowWhidth = myJzvdStd.textureView.getWidth();
                nowHeight = myJzvdStd.textureView.getHeight();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageMark.getLayoutParams();
                layoutParams.width = (int) nowWhidth;
                layoutParams.height = (int) nowHeight;
                imageMark.setLayoutParams(layoutParams);
                if (type == 0) {
                    imageMark.addMark(shapeMark);
                }
            }
        }, 500);

    }


    private void deaLFengMian() {
        openProgressDialog();
        // Output names carry the current millisecond time, so repeated runs do not overwrite
        // earlier files.
        outPath = packpath + "fengmian" + System.currentTimeMillis() + ".mp4";
        EpVideo epVideo = new EpVideo(url);
        // The image is drawn from the origin at the source video's full size, oldWidth×oldHeight,
        // so it covers the whole frame.
        epVideo.addDraw(new EpDraw(imageUrl, 0, 0, oldWidth, oldHeight, false, 0, 1));
        EpEditor.OutputOption outputOption = new EpEditor.OutputOption(outPath);
        outputOption.frameRate = 50; //输出视频帧率
        outputOption.bitRate = 15; //输出视频码率
        // EpEditor callbacks are handled through runOnUiThread, because the dialog and activity
        // launch must run on the UI thread.
        EpEditor.exec(epVideo, outputOption, new OnEditorListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgressDialog("");
                        // After the dialog closes, a 100 ms pause precedes opening the player on
                        // the new file and finishing this screen.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(getContext(), PlaySaveLocalVideoActivity.class);
                                intent.putExtra("url", outPath);
                                startActivity(intent);
                                finish();
                            }
                        }, 100);
                    }
                });
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toastCenter(getContext(), "处理失败，可以尝试其他视频...");
                        cancelProgressDialog("");
                    }
                });
            }

            @Override
            public void onProgress(final float progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // EpEditor reports progress as a fraction; for example 0.42 becomes 42 on
                        // the dialog.
                        setProgressDialog((int) (progress * 100));
                    }
                });
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Playback starts on every resume and is released again in onPause.
        myJzvdStd.startVideo();
    }

    /**
     * oldWidth/oldHeight hold the source video size in pixels, nowWhidth/nowHeight the texture
     * view size; all stay 0 until the delayed runnable in onCreate runs.
     */
    float oldHeight, oldWidth, nowHeight, nowWhidth;

    /**
     * Built by init and consumed by runFFmpegRxJava, so init must be called first on every run.
     */
    String[] cmd;
    /**
     * Public so the static subscriber can read the result path through its activity reference.
     */
    public String outPath = "";

    /**
     * 生成命令
     *
     * @param inPath  输入文件（需要处理的视频）
     * @param markBean 水印坐标/大小
     */
    private void init(String inPath, MarkcoordinateBean markBean) {
        // Set for types 0 and 1 alike; for any other type cmd keeps its earlier value.
        outPath = packpath + "qsy" + System.currentTimeMillis() + ".mp4";
        if (type == 0) {
            // The height uses this same width ratio. Example: view 1080 px wide, video 1920 px,
            // ratio 0.5625; a mark at x0 = 270 maps to 270 / 0.5625 = 480 video pixels.
            float ratio = nowWhidth / oldWidth;//控件与源视频的宽度比例
            //左上角坐标
            float rectx0 = markBean.getX0();
            float recty0 = markBean.getY0();
            //矩形宽和高
            float w = markBean.getW();
            float h = markBean.getH();
            //根据当前选择控件与源视频大小计算比例
            float x0 = rectx0 / ratio;
            float y0 = recty0 / ratio;
            w = w / ratio;
            h = h / ratio;
            // The region's top-left corner is kept at least 5 px inside the frame.
            if (y0 < 5)
                y0 = 5;
            if (x0 < 5)
                x0 = 5;
            // Example: oldHeight 1080, y0 1000, h 100 gives 1100 ≥ 1080, so h becomes 1080 − 1000
            // − 5 = 75 and the region stops 5 px above the bottom edge.
            if (h + y0 >= oldHeight) {
                h = oldHeight - y0 - 5;
            }
            if (w + x0 >= oldWidth) {
                w = oldWidth - x0 - 5;
            }
            // Float concatenation writes values such as "480.0" into the filter string; -y lets
            // ffmpeg overwrite an existing output file.
            cmd = new String[]{"ffmpeg", "-y", "-i", inPath, "-vf", "delogo=x=" + x0 + ":y=" + y0 + ":w=" + w + ":h=" + h, "-preset", "superfast", outPath};
        }else if (type == 1) {
            // Blurring a 1×1 block at (1,1) forces a full re-encode while leaving the picture
            // almost unchanged.
            cmd = new String[]{"ffmpeg", "-y", "-i", inPath, "-vf", "delogo=x=1:y=1:w=1:h=1", "-preset", "superfast", outPath};
        }
    }

    /**
     * 使用RxJava
     */
    private void runFFmpegRxJava() {
        openProgressDialog();
        // The subscriber is kept in a field so onDestroy can dispose it and stop further
        // callbacks.
        myRxFFmpegSubscriber = new MyRxFFmpegSubscriber(this);
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(cmd)
                .subscribe(myRxFFmpegSubscriber);
    }

    private MyRxFFmpegSubscriber myRxFFmpegSubscriber;

    /**
     * RxJava回调
     */
    public static class MyRxFFmpegSubscriber extends RxFFmpegSubscriber {
        //弱引用：防止内存泄漏
        private WeakReference<PreviewMarkerVideoActivity> mWeakReference;

        public MyRxFFmpegSubscriber(final PreviewMarkerVideoActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onFinish() {
            // Each callback reads the weak reference and skips its work if the activity is already
            // gone; onFinish only runs for types 0 and 1, because type 2 goes through EpEditor
            // instead.
            final PreviewMarkerVideoActivity activity = mWeakReference.get();
            if (activity != null) {
                activity.cancelProgressDialog("处理成功");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.type == 0) {
                            Intent intent = new Intent(activity, PlaySaveLocalVideoActivity.class);
                            intent.putExtra("url", activity.outPath);
                            activity.startActivity(intent);
                            activity.finish();
                        }else if (activity.type == 1) {
                            ToastUtil.shortShow(activity, "视频MD5转换成功！");
                            activity.tv_desc.setText("新MD5值：" + MD5Utils.getMD5(activity.outPath));
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(activity, PlaySaveLocalVideoActivity.class);
                                    intent.putExtra("url", activity.outPath);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                            }, 1000);
                        }
                    }
                }, 100);

            }
        }

        @Override
        public void onProgress(int progress, long progressTime) {
            PreviewMarkerVideoActivity activity = mWeakReference.get();
            if (activity != null) {
                activity.setProgressDialog(progress);
            }
        }

        @Override
        public void onCancel() {
            PreviewMarkerVideoActivity activity = mWeakReference.get();
            if (activity != null) {
                activity.cancelProgressDialog("已取消");
            }
        }

        @Override
        public void onError(String message) {
            PreviewMarkerVideoActivity activity = mWeakReference.get();
            if (activity != null) {
                activity.cancelProgressDialog("出错了 onError：" + message);
            }
        }
    }

    /**
     * startTime is stamped in openProgressDialog; showDialog stamps endTime and converts the
     * nanosecond difference to microseconds, e.g. 2 500 000 000 ns becomes 2 500 000 µs.
     */
    private long startTime, endTime;
    private ProgressDialog mProgressDialog;

    private void openProgressDialog() {
        startTime = System.nanoTime();
        mProgressDialog = Utils.openProgressDialog(this);

    }

    private void cancelProgressDialog(String result) {
        // The toast is shown before the null check, so the message appears even when no dialog
        // exists.
        ToastUtil.shortShow(this, result);
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
        }
    }

    private void setProgressDialog(int progress) {
        if (mProgressDialog != null) {
            mProgressDialog.setProgress(progress);
            // The message is reset on each update, replacing whatever text
            // Utils.openProgressDialog set.
            mProgressDialog.setMessage("正在处理...");
        }
    }

    private void showDialog(String result) {
        endTime = System.nanoTime();
        String time = Utils.convertUsToTime((endTime - startTime) / 1000, false);
        Utils.showDialog(this, result, time);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Releasing every Jzvd player on pause stops playback while the screen is hidden.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // When Jzvd consumes the back press, such as while leaving its fullscreen mode, the
        // activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops RxFFmpeg callbacks from reaching a destroyed activity, and dismissing
        // the dialog keeps its window from outliving the activity.
        if (myRxFFmpegSubscriber != null) {
            myRxFFmpegSubscriber.dispose();
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Lets anonymous inner classes get this activity as a Context without writing the outer class
     * name.
     */
    private Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }
}
