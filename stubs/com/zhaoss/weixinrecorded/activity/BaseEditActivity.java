/*
 * Stand-in for com.zhaoss:WeiXinRecorded's editing screens (not served by any registry reachable here) (stubs/).
 * What CutSizeActivity and EditVideoActivity share: the video from "intent_path", a first-frame preview (made by ffmpeg)
 * sized to the video's shape, a "完成" button that runs the screen's ffmpeg command into the app's folder
 * (com.elviza.activity.MainActivity.PATH), then broadcasts "VIDEO_EDIT_SUCCESS" with the output in extra "path".
 * Views are built in code.
 */
package com.zhaoss.weixinrecorded.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviza.activity.MainActivity;

import java.io.File;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

abstract class BaseEditActivity extends Activity {
    public static final String ACTION_SUCCESS = "VIDEO_EDIT_SUCCESS";
    protected String inPath;
    protected LinearLayout root;
    protected FrameLayout frame;
    protected TextView status;
    protected int frameWidth, frameHeight;
    protected int videoWidth, videoHeight;
    private RxFFmpegSubscriber running;

    /** Title of the screen. */
    protected abstract String title();

    /** Name start of the output file. */
    protected abstract String outPrefix();

    /** Called once the preview is shown in frame (frameWidth x frameHeight pixels; the video is videoWidth x videoHeight). */
    protected abstract void onFrameReady();

    /** The ffmpeg arguments after "-i inPath" that make outPath, or null (with status set) when the input is not ready. */
    protected abstract String[] editArguments(float scale);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inPath = getIntent().getStringExtra("intent_path");
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button back = new Button(this);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleView = new TextView(this);
        titleView.setText(title());
        titleView.setGravity(Gravity.CENTER);
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runEdit();
            }
        });
        bar.addView(back);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(done);
        root.addView(bar);
        status = new TextView(this);
        status.setText("正在读取视频...");
        root.addView(status);
        frame = new FrameLayout(this);
        root.addView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        loadPreview();
    }

    private void loadPreview() {
        final File picture = new File(getCacheDir(), "edit_preview.jpg");
        String[] cmd = new RxFFmpegCommandList().append("-i").append(inPath).append("-frames:v").append("1")
                .append(picture.getAbsolutePath()).build();
        running = RxFFmpegInvoke.getInstance().runCommandRxJava(cmd).subscribeWith(new Subscriber() {
            @Override
            public void onFinish() {
                Bitmap bitmap = BitmapFactory.decodeFile(picture.getAbsolutePath());
                if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
                    status.setText("无法读取视频");
                    return;
                }
                videoWidth = bitmap.getWidth();
                videoHeight = bitmap.getHeight();
                DisplayMetrics dm = getResources().getDisplayMetrics();
                float fit = Math.min(dm.widthPixels / (float) videoWidth, dm.heightPixels * 0.6f / videoHeight);
                frameWidth = Math.max(1, (int) (videoWidth * fit));
                frameHeight = Math.max(1, (int) (videoHeight * fit));
                ImageView preview = new ImageView(BaseEditActivity.this);
                preview.setScaleType(ImageView.ScaleType.FIT_XY);
                preview.setImageBitmap(bitmap);
                frame.getLayoutParams().width = frameWidth;
                frame.getLayoutParams().height = frameHeight;
                frame.addView(preview, new FrameLayout.LayoutParams(frameWidth, frameHeight));
                frame.requestLayout();
                status.setText("");
                onFrameReady();
            }

            @Override
            public void onError(String message) {
                status.setText("无法读取视频：" + message);
            }
        });
    }

    private void runEdit() {
        if (videoWidth == 0) {
            status.setText("视频还未读取");
            return;
        }
        String[] arguments = editArguments(videoWidth / (float) frameWidth);
        if (arguments == null) {
            return;
        }
        File folder = new File(MainActivity.PATH);
        folder.mkdirs();
        final String outPath = new File(folder, outPrefix() + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        RxFFmpegCommandList cmd = new RxFFmpegCommandList().append("-i").append(inPath);
        for (String argument : arguments) {
            cmd.append(argument);
        }
        cmd.append("-preset").append("superfast").append(outPath);
        status.setText("正在处理...");
        running = RxFFmpegInvoke.getInstance().runCommandRxJava(cmd.build()).subscribeWith(new Subscriber() {
            @Override
            public void onFinish() {
                sendBroadcast(new Intent(ACTION_SUCCESS).putExtra("path", outPath));
                finish();
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                status.setText("正在处理 " + progress + "%");
            }

            @Override
            public void onError(String message) {
                status.setText("处理失败：" + message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (running != null) {
            running.dispose();
        }
    }

    private abstract static class Subscriber extends RxFFmpegSubscriber {
        @Override
        public void onProgress(int progress, long progressTime) {
        }

        @Override
        public void onCancel() {
        }
    }
}
