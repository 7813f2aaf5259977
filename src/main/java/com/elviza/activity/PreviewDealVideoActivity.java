/*
 * Runs one editing operation on a local video handed in by the caller, then opens the result in a
 * player screen. The intent supplies the video path, a title, a description and an integer type.
 * Tapping the title bar's right button asks for storage permissions. Once they are granted, the
 * code branches on type: it either calls EpEditor directly (audio extraction, speed change,
 * rotation) or calls init, which builds an FFmpeg argument array that runFFmpegRxJava hands to
 * RxFFmpeg. Each operation names a timestamped output file under MainActivity.PATH in outPath,
 * which the final success callback reads. Type 9 runs two FFmpeg passes: the subscriber bumps type
 * to 10 and reruns, so the second pass overlays the image on the first pass's file.
 */
package com.elviza.activity;

import VideoHandle.EpDraw;
import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.galtefen.basemoudle.imagevideopicker.GlideEngine;
import com.galtefen.basemoudle.util.LOG;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.elviza.R;
import com.elviza.util.DisplayUtil;
import com.galtefen.basemoudle.util.ToastUtil;
import com.elviza.util.Utils;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 *  编辑视频
 */
public class PreviewDealVideoActivity extends FragmentActivity {
    JzvdStd myJzvdStd;
    TextView tv_title,tv_desc;
    LinearLayout ll_geshi;
    TextView tv_avi,tv_mp4,tv_mov,tv_mkv,tv_3gp,tv_flv;
    View title_btn_back,title_right;
    /**
     * Source video path from the intent extra "url". Every operation reads it, and the player and
     * the poster are loaded from it.
     */
    String url;
    /**
     * Output directory prefix for every generated file, built as packpath + prefix +
     * currentTimeMillis + extension. For example, the prefix "dao" at millis 123 gives packpath +
     * "dao123.mp4".
     */
    String packpath = MainActivity.PATH+"/";
    /**
     * Set by each operation just before its job starts and read by the success callbacks to tell
     * the next screen which file to play. A later run overwrites it.
     */
    public String outPath = "";
    /**
     * Intermediate output of the type 9 pass, which becomes the first input of the type 10 overlay
     * pass in getCoverOverlay.
     */
    public String fengMianPath = "";
    String imageUrl;
    /**
     * Speed factor as text. It is spliced into the case 3 filter string as-is and also set from
     * the list choice in dealBianSu.
     */
    public String sudu = "1.0";
    /**
     * Position picked in the flip list: 0 selects hflip in init, and any other value selects
     * vflip.
     */
    public int jingXingType = 0;
    /**
     * Operation selector read from the intent, defaulting to 0. It is not fixed:
     * MyRxFFmpegSubscriber changes 9 to 10 between the two cover passes.
     */
    int type = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_video);
        // The output directory must exist before any job writes into packpath, so it is created up
        // front together with any missing parents.
        File f =  new File(MainActivity.PATH);
        if(!f.exists()){
            f.mkdirs();
        }
        title_btn_back = findViewById(R.id.title_btn_back);
        title_right = findViewById(R.id.title_right);
        myJzvdStd = (JzvdStd)findViewById(R.id.videoplayer);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_desc = (TextView)findViewById(R.id.tv_desc);
        ll_geshi = (LinearLayout)findViewById(R.id.ll_geshi);
        tv_avi = (TextView)findViewById(R.id.tv_avi);
        tv_mp4 = (TextView)findViewById(R.id.tv_mp4);
        tv_mov = (TextView)findViewById(R.id.tv_mov);
        tv_mkv = (TextView)findViewById(R.id.tv_mkv);
        tv_3gp = (TextView)findViewById(R.id.tv_3gp);
        tv_flv = (TextView)findViewById(R.id.tv_flv);
        url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        String desc =  getIntent().getStringExtra("desc");
        type = getIntent().getIntExtra("type",0);
        // The 3gp format option is hidden here and again in initGeShiZhuanHuan, so it can never be
        // clicked.
        tv_3gp.setVisibility(View.GONE);
        // Type 8 swaps the description text for the format chooser row, whose selection feeds
        // geshi.
        if(type ==  8){
            tv_desc.setVisibility(View.GONE);
            ll_geshi.setVisibility(View.VISIBLE);
        }else{
            ll_geshi.setVisibility(View.GONE);
            tv_desc.setVisibility(View.VISIBLE);
        }
        RxPermissions rxPermissions = new RxPermissions(this);
        title_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RxPermissions emits a single Boolean that is true only when both permissions are
                // granted. A denial does nothing, with no message.
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (aBoolean) {

                                    // Type 9 first lets the user pick one image; the FFmpeg run
                                    // starts only from onResult, so cancelling the picker leaves
                                    // the video untouched.
                                    if(type == 9){
                                        PictureSelector.create(getActivity())
                                                .openGallery(PictureMimeType.ofImage())
                                                .isCamera(false) // 是否显示拍照按钮  true or false
                                                .selectionMode(PictureConfig.SINGLE)  // 多选 or 单选
                                                .imageEngine(GlideEngine.createGlideEngine())  // 外部传入图片加载引擎
                                                .isAndroidQTransform(true)
                                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                    @Override
                                                    public void onResult(List<LocalMedia> result) {
                                                        // Single selection mode means the list holds the
                                                        // chosen item at index 0.
                                                        imageUrl =  result.get(0).getPath();
                                                        // Above Android P, the path from getAndroidQToPath
                                                        // is used instead; that path is available because
                                                        // isAndroidQTransform is enabled above.
                                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                                            imageUrl =  result.get(0).getAndroidQToPath();
                                                        }
                                                        // init must run before runFFmpegRxJava, because it
                                                        // fills cmd and the output paths that the run reads.
                                                        init(url);
                                                        runFFmpegRxJava();
                                                    }

                                                    @Override
                                                    public void onCancel() {
                                                    }
                                                });

                                    }else if(type == 5){
                                        // Types 5, 3 and 7 bypass init and use EpEditor instead,
                                        // so cmd is never built for them.
                                        getAudio();
                                    }else if(type == 3){
                                        dealBianSu();
                                    }else if(type == 4){
                                       XPopup.Builder b = new XPopup.Builder(getContext());
                                         b.asCenterList("请选择镜像方向", new String[]{"水平镜像", "垂直镜像"},
                                            new OnSelectListener() {
                                                @Override
                                                public void onSelect(int position, String text) {
                                                    // The chosen position must be stored before init,
                                                    // because init's case 4 reads jingXingType to pick
                                                    // the filter.
                                                    jingXingType = position;
                                                    init(url);
                                                    runFFmpegRxJava();
                                                }
                                            }).show();
                                    }else if(type == 7){
                                        XPopup.Builder b = new XPopup.Builder(getContext());
                                        b.asCenterList("请选择旋转方向", new String[]{"向右旋转", "向下旋转","向左旋转"},
                                                new OnSelectListener() {
                                                    @Override
                                                    public void onSelect(int position, String text) {
                                                        // The position is 0, 1 or 2 for the three list
                                                        // entries and is turned into degrees in
                                                        // dealxuanzhuan.
                                                        dealxuanzhuan(position);
                                                    }
                                                }).show();
                                    } else{
                                        // Types 0, 1, 2, 6 and 8 go straight to the FFmpeg path.
                                        // Any other type with no case in init keeps whatever cmd
                                        // already holds.
                                        init(url);
                                        runFFmpegRxJava();
                                    }


                                }

                            }

                        });

            }
        });
        tv_title.setText(title);
        tv_desc.setText(desc);
        // The unedited source is shown in the embedded player so the user can preview it before
        // processing.
        myJzvdStd.setUp(url, "预览视频");
        ImageView imageView = myJzvdStd.posterImageView;
        // The poster view gets full width with wrapped height, a 10 dp top margin, and vertical
        // centring inside the player's RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, DisplayUtil.dp2px(this,10),0,0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageView.setLayoutParams(layoutParams);
        imageView.setId(12);
        imageView.setAdjustViewBounds(true);
        // Glide loads from the video path itself, so the poster shows a frame decoded from the
        // video file.
        Glide.with(this)
                .load(url)
                .into(myJzvdStd.posterImageView);

        // Wires up the format option clicks even when the row is hidden, so geshi always starts as
        // "mp4".
        initGeShiZhuanHuan();
    }
    /**
     * Moves the source file itself to a new name in packpath, formed from geshi and the current
     * time. For example, with geshi "avi" the name is "avi" + millis + ".avi". The outcome is only
     * printed to stdout, and outPath is updated even when the rename fails.
     */
    public void renameFile() {
        outPath =  packpath+geshi+System.currentTimeMillis()+"."+geshi;
        File originalFile = new File(url);

        if (originalFile.exists() && !originalFile.isDirectory()) {
            File newFile = new File(outPath);
            if (originalFile.renameTo(newFile)) {
                System.out.println("File has been renamed.");
            } else {
                System.out.println("Error renmaing file");
            }
        } else {
            System.out.println("File does not exist: " + url);
        }
    }
    /**
     * Current target container extension for type 8. Its "mp4" default matches the tv_mp4 view
     * being preselected below.
     */
    String geshi = "mp4";
    private void initGeShiZhuanHuan() {
        tv_avi = (TextView)findViewById(R.id.tv_avi);
        tv_mp4 = (TextView)findViewById(R.id.tv_mp4);
        tv_mov = (TextView)findViewById(R.id.tv_mov);
        tv_mkv = (TextView)findViewById(R.id.tv_mkv);
        tv_3gp = (TextView)findViewById(R.id.tv_3gp);
        tv_flv = (TextView)findViewById(R.id.tv_flv);
        tv_mp4.setSelected(true);
        tv_3gp.setVisibility(View.GONE);
        // Each option handler sets geshi and marks only its own view as selected. This keeps
        // exactly one option highlighted and matches geshi, which init case 8 reads on the next
        // run.
        tv_avi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                geshi = "avi";
                tv_avi.setSelected(true);
                tv_mp4.setSelected(false);
                tv_mov.setSelected(false);
                tv_mkv.setSelected(false);
                tv_3gp.setSelected(false);
                tv_flv.setSelected(false);
            }
        });
        tv_mp4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                geshi = "mp4";
                tv_avi.setSelected(false);
                tv_mp4.setSelected(true);
                tv_mov.setSelected(false);
                tv_mkv.setSelected(false);
                tv_3gp.setSelected(false);
                tv_flv.setSelected(false);
            }
        });

        tv_mov.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                geshi = "mov";
                tv_avi.setSelected(false);
                tv_mp4.setSelected(false);
                tv_mov.setSelected(true);
                tv_mkv.setSelected(false);
                tv_3gp.setSelected(false);
                tv_flv.setSelected(false);
            }
        });
        tv_mkv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                geshi = "mkv";
                tv_avi.setSelected(false);
                tv_mp4.setSelected(false);
                tv_mov.setSelected(false);
                tv_mkv.setSelected(true);
                tv_3gp.setSelected(false);
                tv_flv.setSelected(false);
            }
        });
        tv_3gp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                geshi = "3gp";
                tv_avi.setSelected(false);
                tv_mp4.setSelected(false);
                tv_mov.setSelected(false);
                tv_mkv.setSelected(false);
                tv_3gp.setSelected(true);
                tv_flv.setSelected(false);
            }
        });
        tv_flv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                geshi = "flv";
                tv_avi.setSelected(false);
                tv_mp4.setSelected(false);
                tv_mov.setSelected(false);
                tv_mkv.setSelected(false);
                tv_3gp.setSelected(false);
                tv_flv.setSelected(true);
            }
        });
    }
    /**
     * Extracts the audio track to a new MP3 through EpEditor.demuxer. Progress and the result
     * arrive through the listener, not through RxFFmpeg.
     */
    private void getAudio(){
        openProgressDialog();
        outPath = packpath+"audio"+System.currentTimeMillis()+".mp3";
        EpEditor.demuxer(url, outPath, EpEditor.Format.MP3,  new OnEditorListener() {
            @Override
            public void onSuccess() {
                // The listener callbacks touch the dialog and start activities, so each one hops
                // onto the UI thread first.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgressDialog("");
                        // After a 100 ms delay, the player activity opens on the new file and this
                        // screen finishes, so pressing back does not return to the editor.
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
                        ToastUtil.toastCenter(getContext(),"处理失败...");
                        cancelProgressDialog("");
                    }
                });

            }
            @Override
            public void onProgress(float progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress arrives as a fraction, so 0.42 becomes (int) 42.0 = 42 on the
                        // dialog's scale.
                        setProgressDialog((int) (progress * 100));
                    }
                });

            }
        });
    }
    /**
     * Overlays the picked image onto the video through EpVideo.addDraw and writes a new mp4. It
     * reports progress and results the same way as the other EpEditor operations.
     */
    private void deaLFengMian(){
        // 获取图片宽高
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageUrl, options);
        int bitmapWidth = options.outWidth;
        int bitmapHeight = options.outHeight;

        Display display = getWindowManager().getDefaultDisplay();
        int dispalyWidth = display.getWidth();
        int dispalyHeight = display.getHeight();
        // These are integer divisions. A 2160 pixel wide image on a 1080 pixel wide display gives
        // 2, and a 1000 pixel wide image gives 0.
        int widthRate = bitmapWidth / dispalyWidth;
        int heightRate = bitmapHeight / dispalyHeight;

        openProgressDialog();
        outPath = packpath+"fengmian"+System.currentTimeMillis()+".mp4";
        EpVideo epVideo = new EpVideo(url);
        epVideo.addDraw(new EpDraw(imageUrl, 0, 0, 10f, 10f, false, 0, 1));
        EpEditor.OutputOption outputOption = new EpEditor.OutputOption(outPath);
        outputOption.frameRate = 30; //输出视频帧率
        outputOption.bitRate = 10; //输出视频码率
        EpEditor.exec(epVideo, outputOption, new OnEditorListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgressDialog("");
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
                        ToastUtil.toastCenter(getContext(),"处理失败，可以尝试其他视频...");
                        cancelProgressDialog("");
                    }
                });

            }
            @Override
            public void onProgress(float progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setProgressDialog((int) (progress * 100));
                    }
                });

            }
        });

    }
    /**
     * Rotates the video by a multiple of 90 degrees taken from the list position, then reports the
     * result like the other EpEditor operations.
     */
    private void dealxuanzhuan(int po){
        openProgressDialog();
        outPath = packpath+"xuanzhuan"+System.currentTimeMillis()+".mp4";
        EpVideo epVideo = new EpVideo(url);
        // Position 0, 1 or 2 becomes (po + 1) * 90, which is 90, 180 or 270 degrees.
        epVideo.rotation((po+1)*90,false);
        EpEditor.OutputOption outputOption = new EpEditor.OutputOption(outPath);
        outputOption.frameRate = 30; //输出视频帧率
        outputOption.bitRate = 10; //输出视频码率
        EpEditor.exec(epVideo, outputOption, new OnEditorListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgressDialog("");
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
                        ToastUtil.toastCenter(getContext(),"处理失败，可以尝试其他视频...");
                        cancelProgressDialog("");
                    }
                });

            }
            @Override
            public void onProgress(float progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setProgressDialog((int) (progress * 100));
                    }
                });

            }
        });
    }
    /**
     * Shows the speed choices and runs EpEditor.changePTS on the chosen factor, so init's case 3
     * command is not used for type 3.
     */
    private void dealBianSu() {
        XPopup.Builder b = new XPopup.Builder(getContext());
        b.asCenterList("请选择视频倍速", new String[]{"0.5", "1.0", "1.5", "2.0","3.0","3.5","4.0"},
                new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        openProgressDialog();
                        // sudu keeps the choice as text, while parseFloat turns it into the
                        // numeric factor. For example, "1.5" becomes 1.5f.
                        sudu = text;
                        outPath = packpath+"biansu"+System.currentTimeMillis()+".mp4";
                        // PTS.ALL asks EpEditor to retime both the video and the audio streams.
                        EpEditor.changePTS(url, outPath, Float.parseFloat(text),EpEditor.PTS.ALL,  new OnEditorListener() {
                            @Override
                            public void onSuccess() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        cancelProgressDialog("");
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
                                        ToastUtil.toastCenter(getContext(),"处理失败，可以尝试其他视频...");
                                        cancelProgressDialog("");
                                    }
                                });

                            }

                            @Override
                            public void onProgress(float progress) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setProgressDialog((int) (progress * 100));
                                    }
                                });

                            }
                        });
                    }
                }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each onResume is paired with MobclickAgent.onPause in onPause for Umeng session
        // tracking.
        MobclickAgent.onResume(this);
        // Playback restarts on every resume, because onPause releases all Jzvd players.
        myJzvdStd.startVideo();

    }
    /**
     * FFmpeg argument array built by init and consumed by runFFmpegRxJava for every type except
     * 10.
     */
    String[] cmd;
    /**
     * Fills cmd and the matching output path for the current type. The parameter url shadows the
     * field, which case 2 reads directly through this.url. Types with no case leave cmd and
     * outPath as they were.
     */
    private void init(String  url) {
        Log.e(">>>", ">>>>>>>>>>>>>>>>>>>>>>>>   type "+type);
        switch (type){
            case 0:
                //倒放
                outPath =  packpath+"dao"+System.currentTimeMillis()+".mp4";
                // The reverse and areverse filters play the video and the audio backwards. The
                // superfast preset trades file size for encoding speed.
                cmd = new String[]{"ffmpeg.exe", "-i", url, "-vf", "reverse", "-af", "areverse", "-preset", "superfast", outPath};
                break;
            case 1:
                //去除音轨
                outPath =  packpath+"erasure"+System.currentTimeMillis()+".mp4";
                // -an drops every audio stream, and -vcodec copy copies video packets without
                // re-encoding, so only the container is rewritten. -y overwrites an existing file.
                cmd = new String[]{"ffmpeg", "-y", "-i", url, "-an", "-vcodec", "copy", outPath};
                break;
            case 2:
                //压缩
                outPath =  packpath+"yasuo"+System.currentTimeMillis()+".mp4";
                // Re-encodes at 10 frames per second with the audio bitrate capped at 32k, which
                // shrinks the output.
                cmd = new String[]{"ffmpeg", "-i", this.url, "-r", "10", "-b:a", "32k", outPath};
                break;
            case 3:
                //变速
                outPath = packpath+"biansu"+System.currentTimeMillis()+".mp4";
                //先对视频进行倍速处理，再对音频进行相应倍数的处理
                cmd = new String[]{"ffmpeg", "-y", "-i", url,
                        "-filter_complex", "[0:v]setpts=PTS/"+sudu+"[v];[0:a]atempo="+sudu+"[a]",
                        "-map", "[v]", "-map", "[a]", "-preset", "superfast",
                        outPath};
                break;
            case 4:
                //镜像
                outPath = packpath+"jingxiang"+System.currentTimeMillis()+".mp4";
                // Position 0 mirrors left to right with hflip. Any other position mirrors top to
                // bottom with vflip.
                if(jingXingType == 0){
                    cmd = new String[]{"ffmpeg", "-i", url, "-vf", "hflip", "-y", outPath};
                }else{
                    cmd = new String[]{"ffmpeg", "-i", url, "-vf", "vflip", "-y", outPath};
                }
                break;
            case 6://GIF
                // The .gif extension alone makes FFmpeg choose the GIF muxer; no other options are
                // passed.
                outPath = packpath+"gif"+System.currentTimeMillis()+".gif";
                cmd = new String[]{"ffmpeg", "-i", url, outPath};
                break;
            case 8://格式
                // The extension comes from geshi, which sets the target container; for example,
                // geshi "mkv" gives a .mkv file.
                outPath = packpath+geshi+System.currentTimeMillis()+"."+geshi;
                cmd = new String[]{"ffmpeg", "-i", url, outPath};
                break;
            case 9://封面换图
                //将图片作为附加的封面流写入视频
                fengMianPath = packpath+"fengmian"+System.currentTimeMillis()+".mp4";
                // Maps every stream of the video plus the image and copies them unchanged, except
                // the second video stream, which is encoded as PNG and flagged attached_pic. The
                // result goes to fengMianPath, not outPath, because the type 10 pass reads it as
                // input.
                cmd = new String[]{"ffmpeg", "-i", url, "-i", imageUrl, "-map", "0", "-map", "1", "-c", "copy", "-c:v:1", "png", "-disposition:v:1", "attached_pic", fengMianPath};
                break;
        }
    }

    /**
     * 用RxFFmpeg执行命令
     */
    private void runFFmpegRxJava(){
        // The dialog opens before the command starts, and the subscriber's callbacks cancel or
        // update it.
        openProgressDialog();
        String[] commands = cmd;
        // Type 10 only arises after the first cover pass finishes, and it builds a fresh overlay
        // command instead of reusing cmd.
        if(type == 10){
            commands = getCoverOverlay();
        }
        // A new subscriber is created for each run and kept in a field, so onDestroy can dispose
        // whichever run is current.
        myRxFFmpegSubscriber = new MyRxFFmpegSubscriber(this);
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(commands)
                .subscribe(myRxFFmpegSubscriber);
    }
    /**
     * Second cover pass: it takes fengMianPath from the type 9 pass and the picked image, and
     * writes the final file to outPath.
     */
    public String[] getCoverOverlay() {
        outPath = packpath+"fengmian"+System.currentTimeMillis()+".mp4";
        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        cmdlist.append("-i");
        cmdlist.append(fengMianPath);
        cmdlist.append("-i");
        cmdlist.append(imageUrl);
        cmdlist.append("-filter_complex");
        // The image is drawn at the top-left corner only while t is between 0 and 1 seconds, so
        // just the opening second shows it.
        cmdlist.append("[0:v][1:v] overlay=0:0:enable='between(t,0,1)'");
        // yuv420p forces a common pixel format for the overlaid video, while -c:a copy passes the
        // audio through unchanged.
        cmdlist.append("-pix_fmt");
        cmdlist.append("yuv420p");
        cmdlist.append("-c:a");
        cmdlist.append("copy");
        cmdlist.append(outPath);

        return cmdlist.build();
    }
    /**
     * Nanosecond timestamps from System.nanoTime, set when the dialog opens and when showDialog
     * runs.
     */
    private long startTime;
    private long endTime;
    private Context getContext(){
        return this;
    }

    private ProgressDialog mProgressDialog;
    /**
     * Records the start time for showDialog's elapsed-time figure and keeps the dialog so later
     * calls can update or cancel it.
     */
    private void openProgressDialog( ) {
        startTime = System.nanoTime();
        mProgressDialog = Utils.openProgressDialog(this);
    }

    /**
     * Shows the message as a short toast, then cancels the dialog if one is open. This is called
     * on success, failure and cancel alike.
     */
    private void cancelProgressDialog(String message) {
        ToastUtil.shortShow(this, message);
        if (mProgressDialog != null) {
            mProgressDialog.cancel( );
        }
    }
    /**
     * Does nothing when no dialog is open, so a late progress callback cannot throw here.
     */
    private void setProgressDialog(int progress) {
        if (mProgressDialog != null) {
            mProgressDialog.setProgress(progress);
            mProgressDialog.setMessage("正在处理...");
        }
    }
    /**
     * Reports the time elapsed since openProgressDialog. The nanosecond difference divided by 1000
     * gives microseconds, so 1,500,000,000 ns becomes 1,500,000 µs before conversion to text.
     */
    private void showDialog(String message) {
        endTime = System.nanoTime();
        long diffInMicrosecond = (endTime - startTime) / 1000L;
        Utils.showDialog(this, message, Utils.convertUsToTime(diffInMicrosecond, false));
    }

    private MyRxFFmpegSubscriber myRxFFmpegSubscriber;

    /**
     * Static nested subscriber holding the activity only weakly, so a running FFmpeg job does not
     * keep a destroyed activity reachable. Each callback does nothing once the activity is gone.
     */
    public static class MyRxFFmpegSubscriber extends RxFFmpegSubscriber {

        private WeakReference<PreviewDealVideoActivity> mWeakReference;

        public MyRxFFmpegSubscriber(PreviewDealVideoActivity dealVideoActivity) {
            mWeakReference = new WeakReference<>(dealVideoActivity);
        }

        @Override
        public void onFinish() {
            // get() returns null once the activity has been collected, which is why every callback
            // checks the reference before using it.
            final PreviewDealVideoActivity dealVideoActivity = mWeakReference.get();
            if (dealVideoActivity != null) {
                dealVideoActivity.cancelProgressDialog("处理成功 ");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The type 9 pass only wrote the attached image stream. Bumping type to 10
                        // and calling runFFmpegRxJava again makes the next run use
                        // getCoverOverlay, and that run's onFinish then takes the else branch.
                        if(dealVideoActivity.type == 9 ){
                            // 封面流写入完成后，再执行图片覆盖
                            dealVideoActivity.type = dealVideoActivity.type +1;
                            LOG.e(">>>>>>>>>>>>>>>>>  处理成功   "+dealVideoActivity.type);
                            dealVideoActivity.runFFmpegRxJava();
                        }else{
                            Intent intent;
                            // Type 6 produced a GIF, so it opens the GIF viewer; every other type
                            // opens the video player on outPath.
                            if(dealVideoActivity.type == 6){
                                intent = new Intent(dealVideoActivity, PlaySaveLocalGIFActivity.class);
                            }else{
                                 intent = new Intent(dealVideoActivity, PlaySaveLocalVideoActivity.class);
                            }

                            intent.putExtra("url", dealVideoActivity.outPath);
                            dealVideoActivity.startActivity(intent);
                            dealVideoActivity.finish();
                        }

                    }
                }, 100);
            }
        }
        @Override
        public void onProgress(int progress, long progressTime) {
            LOG.e(">>>>>>>>>>>>>>>>> onProgress ");
            final PreviewDealVideoActivity dealVideoActivity = mWeakReference.get();
            if (dealVideoActivity != null) {
                // The RxFFmpeg progress is passed straight to the dialog, unlike the EpEditor
                // fraction, which is scaled by 100.
                dealVideoActivity.setProgressDialog(progress);
            }
        }
        @Override
        public void onCancel() {
            LOG.e(">>>>>>>>>>>>>>>>> onCancel ");
            final PreviewDealVideoActivity dealVideoActivity = mWeakReference.get();
            if (dealVideoActivity != null) {
                dealVideoActivity.cancelProgressDialog("已取消");
            }
        }

        @Override
        public void onError(String message) {
            LOG.e(">>>>>>>>>>>>>>>>> onError "+message);
            final PreviewDealVideoActivity dealVideoActivity = mWeakReference.get();
            if (dealVideoActivity != null) {
                dealVideoActivity.cancelProgressDialog("出错了 onError："+message);
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Releases every Jzvd player when the screen leaves the foreground, and onResume restarts
        // playback.
        Jzvd.releaseAllVideos();
    }
    /**
     * Supplies the Activity that PictureSelector.create needs from inside the anonymous permission
     * consumer.
     */
    public Activity getActivity() {
        return this;
    }
    @Override
    public void onBackPressed() {

        // Jzvd.backPress returns true when the player consumed the press, and then the activity
        // stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myRxFFmpegSubscriber != null) {
            // Disposing the current subscriber stops its callbacks from reaching this screen after
            // destruction. Dismissing the dialog keeps it from outliving the window.
            myRxFFmpegSubscriber.dispose();
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
