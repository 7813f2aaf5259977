/*
 * Cuts a segment out of a local video with FFmpeg. The path arrives in the "intent_path" extra,
 * and its length from MediaMetadataRetriever sets the range of two seek bars. The bars update
 * startMs and endMs, keep start from passing end, and refresh the time labels. The right title
 * button checks the range, asks for storage permissions and calls runFFmpegRxJava, which opens a
 * progress dialog and runs a seek-and-length command into a timestamped mp4 under
 * MainActivity.PATH. MyRxFFmpegSubscriber feeds progress to the dialog and, on finish, opens
 * PlaySaveLocalVideoActivity with the new file and closes this page.
 */
package com.elviza.activity.cuttime;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.galtefen.basemoudle.util.LOG;
import com.galtefen.basemoudle.util.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.elviza.R;
import com.elviza.activity.MainActivity;
import com.elviza.activity.PlaySaveLocalVideoActivity;
import com.elviza.util.Utils;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 剪裁时长：选择开始、结束时间，截取这一段视频
 */
public class TrimVideoActivity extends FragmentActivity {
    JzvdStd myJzvdStd;
    View title_btn_back, title_right;
    TextView tv_start, tv_end, tv_desc;
    SeekBar sb_start, sb_end;
    String url;
    /**
     * Output folder with a trailing slash; onCreate creates the folder if it is absent.
     */
    String packpath = MainActivity.PATH + "/";
    /**
     * Set just before each FFmpeg run and read by the subscriber when it opens the result page.
     */
    public String outPath = "";
    long duration;//视频时长，毫秒
    /**
     * Selected range in ms, from 0 to duration, kept in step with the two seek bars.
     */
    int startMs, endMs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim_video);
        File f = new File(MainActivity.PATH);
        if (!f.exists()) {
            f.mkdirs();
        }
        title_btn_back = findViewById(R.id.title_btn_back);
        title_right = findViewById(R.id.title_right);
        myJzvdStd = (JzvdStd) findViewById(R.id.videoplayer);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_end = (TextView) findViewById(R.id.tv_end);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        sb_start = (SeekBar) findViewById(R.id.sb_start);
        sb_end = (SeekBar) findViewById(R.id.sb_end);
        url = getIntent().getStringExtra("intent_path");

        // A duration of 0 (unreadable file) gives both bars a max of 0. The range is then empty,
        // so the cut button only shows the warning toast.
        duration = getDuration(url);
        sb_start.setMax((int) duration);
        sb_end.setMax((int) duration);
        startMs = 0;
        // The whole video is selected at first.
        endMs = (int) duration;
        sb_end.setProgress(endMs);
        showTime();
        sb_start.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                startMs = progress;
                // Dragging start past end pulls the end bar along. That fires its listener, which
                // sets endMs to the same value; since endMs is then no longer below startMs, the
                // chain stops there.
                if (startMs > endMs) {
                    sb_end.setProgress(startMs);
                }
                showTime();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sb_end.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                endMs = progress;
                // Mirror rule: moving end below start pushes the start bar down with it.
                if (endMs < startMs) {
                    sb_start.setProgress(endMs);
                }
                showTime();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        title_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RxPermissions rxPermissions = new RxPermissions(this);
        title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero-length range is refused before permissions are requested.
                if (endMs - startMs <= 0) {
                    ToastUtil.toastCenter(getContext(), "请选择开始和结束时间，结束时间要大于开始时间");
                    return;
                }
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) {
                                if (aBoolean) {
                                    runFFmpegRxJava();
                                }
                            }
                        });
            }
        });

        myJzvdStd.setUp(url, "预览视频");
        Glide.with(this).load(url).into(myJzvdStd.posterImageView);
    }

    private long getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata is a decimal ms string. Missing metadata or any exception gives 0.
            return d == null ? 0 : Long.parseLong(d);
        } catch (Exception e) {
            LOG.e("TrimVideoActivity", "读取时长失败：" + e);
            return 0;
        } finally {
            try {
                // Errors from release are ignored so they cannot replace the value being returned.
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    private void showTime() {
        tv_start.setText("开始时间：" + formatTime(startMs));
        tv_end.setText("结束时间：" + formatTime(endMs));
        // Clamped at 0, although the bar listeners already keep end at or above start.
        tv_desc.setText("截取时长：" + formatTime(Math.max(0, endMs - startMs)));
    }

    private String formatTime(int ms) {
        // Minutes, seconds and tenths. For 75300 ms: 75300/60000 = 1, 75300/1000 % 60 = 15,
        // 75300/100 % 10 = 3, giving "01:15.3".
        return String.format(Locale.US, "%02d:%02d.%d", ms / 60000, ms / 1000 % 60, ms / 100 % 10);
    }

    private String seconds(int ms) {
        // Seconds with three decimals: 1500 ms becomes "1.500". Locale.US keeps a point as the
        // decimal separator in the FFmpeg argument.
        return String.format(Locale.US, "%.3f", ms / 1000f);
    }

    /**
     * 用RxFFmpeg截取 startMs 到 endMs 这一段
     */
    private void runFFmpegRxJava() {
        openProgressDialog();
        outPath = packpath + "trim" + System.currentTimeMillis() + ".mp4";
        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        // Start 2000 and end 5500 give -ss 2.000 -i <url> -t 3.500 -preset superfast <outPath>.
        // Placing -ss before -i seeks in the input, and -t is the length of the cut, not its end
        // time.
        cmdlist.append("-ss");
        cmdlist.append(seconds(startMs));
        cmdlist.append("-i");
        cmdlist.append(url);
        cmdlist.append("-t");
        cmdlist.append(seconds(endMs - startMs));
        cmdlist.append("-preset");
        cmdlist.append("superfast");
        cmdlist.append(outPath);

        // Kept in a field so onDestroy can dispose it.
        myRxFFmpegSubscriber = new MyRxFFmpegSubscriber(this);
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(cmdlist.build())
                .subscribe(myRxFFmpegSubscriber);
    }

    private Context getContext() {
        return this;
    }

    private ProgressDialog mProgressDialog;

    private void openProgressDialog() {
        mProgressDialog = Utils.openProgressDialog(this);
    }

    private void cancelProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
        }
    }

    private void setProgressDialog(int progress) {
        if (mProgressDialog != null) {
            mProgressDialog.setProgress(progress);
            mProgressDialog.setMessage("正在处理...");
        }
    }

    private MyRxFFmpegSubscriber myRxFFmpegSubscriber;

    public static class MyRxFFmpegSubscriber extends RxFFmpegSubscriber {

        /**
         * The weak reference keeps a long FFmpeg run from holding a closed page in memory; each
         * callback does nothing once the reference is cleared.
         */
        private WeakReference<TrimVideoActivity> mWeakReference;

        public MyRxFFmpegSubscriber(TrimVideoActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onFinish() {
            final TrimVideoActivity activity = mWeakReference.get();
            if (activity != null) {
                activity.cancelProgressDialog();
                // The result page opens 100 ms after the dialog closes. This page then finishes,
                // so back does not return to it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, PlaySaveLocalVideoActivity.class);
                        intent.putExtra("url", activity.outPath);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                }, 100);
            }
        }

        @Override
        public void onProgress(int progress, long progressTime) {
            TrimVideoActivity activity = mWeakReference.get();
            if (activity != null) {
                // FFmpeg's progress value goes straight into the dialog, whose message is set to
                // "正在处理...".
                activity.setProgressDialog(progress);
            }
        }

        @Override
        public void onCancel() {
            TrimVideoActivity activity = mWeakReference.get();
            if (activity != null) {
                activity.cancelProgressDialog();
            }
        }

        @Override
        public void onError(String message) {
            LOG.e(">>>>>>>>>>>>>>>>> onError " + message);
            TrimVideoActivity activity = mWeakReference.get();
            if (activity != null) {
                activity.cancelProgressDialog();
                // The dialog closes and the page stays open, so another range or video can be
                // tried.
                ToastUtil.toastCenter(activity, "处理失败，可以尝试其他视频...");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The preview restarts on every resume, because onPause released all players.
        myJzvdStd.startVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myRxFFmpegSubscriber != null) {
            // Disposing stops further callbacks from reaching a destroyed page.
            myRxFFmpegSubscriber.dispose();
        }
    }
}
