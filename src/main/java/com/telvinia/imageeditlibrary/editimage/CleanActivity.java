/*
 * Lets the user draw a rectangle over part of a picture and removes that region with ffmpeg's
 * delogo filter, which writes a new JPEG. onCreate loads the image, waits until the ImageView has
 * a drawable, sizes the marking overlay to the displayed image and adds a preset rectangle. On
 * save, the first mark is scaled from screen pixels to file pixels, clamped inside the image,
 * built into cmd and run through RxFFmpeg. A subscriber that holds the activity weakly updates the
 * progress dialog and, on finish, shows the output and passes it to the album update. The file
 * size is read before the display size, so the two can be compared when scaling the mark.
 */
package com.telvinia.imageeditlibrary.editimage;

import ab.umimagemarklib.ImageMark;
import ab.umimagemarklib.Mark;
import ab.umimagemarklib.ShapeMark;
import ab.umimagemarklib.bean.LayerBean;
import ab.umimagemarklib.bean.MarkcoordinateBean;
import ab.umimagemarklib.bean.ShapeBean;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.luck.picture.lib.tools.ToastUtils;
import com.telvinia.imageeditlibrary.R;
import com.elviza.util.FileUtil;
import com.galtefen.basemoudle.imagevideopicker.GlideEngine;
import com.galtefen.basemoudle.util.Titlebar;
import com.elviza.util.Utils;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.lang.ref.WeakReference;

public class CleanActivity extends Activity {
    ImageMark imageMark;
    View back_btn;
    View save_btn;
    ShapeMark shapeMark;
    ImageView imageView;
    String path;
    /**
     * Pixel size of the file on disk, filled by getRealSize from the header alone.
     */
    float realWidth;
    float realHeight;
    /**
     * Size of the image as drawn on screen, in view pixels; the overlay is sized to match it.
     */
    float showWidth;
    float showHeight;
                /**
                 * Arguments for RxFFmpeg, rebuilt on each save.
                 */
                String[] cmd;
    /**
     * Output folder on external storage, created on demand before each save.
     */
    public static final String PATH = Environment.getExternalStorageDirectory() + "/beibang/edit_image/";
    /**
     * Set just before the command runs; the subscriber reads it on finish to display the result.
     */
    String outPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean);
        imageMark = (ImageMark) findViewById(R.id.imagemark);
        imageView = (ImageView)findViewById(R.id.view_content);
        back_btn = findViewById(R.id.back_btn);
        save_btn = findViewById(R.id.save_btn);
        Titlebar.initTitleBar(CleanActivity.this);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first mark is used, even when several exist.
                if(imageMark.getMarks()!=null && imageMark.getMarks().size()>0){
                    MarkcoordinateBean markcoordinateBean = imageMark.getMarks().get(0);
                    // The width ratio is applied to both axes, so this relies on the image being
                    // scaled evenly. Example: 2160 px real shown at 1080 gives a ratio of 0.5, so
                    // a mark at x0=100 maps to x=200 in the file.
                    float ratio = showWidth / realWidth;
                    float x = markcoordinateBean.getX0()/ratio;
                    float y = markcoordinateBean.getY0()/ratio;
                    float w = markcoordinateBean.getW()/ratio;
                    float h = markcoordinateBean.getH()/ratio;
                    // The region is kept at least 5 px from the top and left edges and is pulled
                    // back when it reaches the right or bottom edge.
                    if(y<5){
                        y = 5;
                    }
                    if(x<5){
                        x = 5;
                    }
                    // Example: realHeight 800, y 700, h 150: 850 >= 800, so h becomes 800 - 700 -
                    // 14 = 86.
                    if(h + y >= realHeight){
                        h = realHeight - y - 14;
                    }
                    if(w + x >= realWidth){
                        w = realWidth - x - 10;
                    }

                    // Creates the output folder, including its parents, when it is missing.
                    File rootFildName = new File(PATH);  // 设置根目录
                    if (!rootFildName.exists()) {  // 判断是否存在
                        rootFildName.mkdirs();  // 创建文件夹
                    }
                    int x1 = (int) x;
                    int y1 = (int) y;
                    int w1 = (int) w;
                    int h1 = (int) h;
                    // The timestamp gives each save its own file name, so earlier results are not
                    // overwritten.
                    outPath = PATH + "qsy" + System.currentTimeMillis()+".jpeg";
                     // With show=0, delogo fills the rectangle from the pixels around it and draws
                     // no outline; the coordinates were truncated to whole pixels above.
                     cmd = new String[]{"ffmpeg", "-i", path, "-strict", "-2", "-vf", "delogo=x="+x1+":y="+y1+":w="+w1+":h="+h1+":show=0", outPath};

                     runFFmpegRxJava();


                }else{
                    Toast.makeText(getApplicationContext(),"请选择要去除的水印",Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Links the overlay to the image view before the image is loaded.
        imageMark.setImageview(imageView);
        path = getIntent().getStringExtra("path");
        GlideEngine.createGlideEngine().loadImage(this,path,imageView);
        shapeMark = new ShapeMark(Mark.Shape.RECT);
        // Preset rectangle mark, added only once the displayed size is known.
        shapeMark.setLayerBean(new LayerBean(new ShapeBean(623, 266, 0, 0), new ShapeBean(467, 194, 0, 0), 6, "#ffff0000", 0, 0, "rect"));


        getRealSize(path);
        // Polls every 300 ms until Glide has set a drawable, because the display size and the
        // overlay layout both depend on it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (imageView.getDrawable() == null) {
                    imageView.postDelayed(this, 300);
                    return;
                }
                getImgDisplaySize();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageMark.getLayoutParams();
                params.width =(int) showWidth;
                params.height = (int) showHeight;
                imageMark.setLayoutParams(params);
                imageMark.addMark(shapeMark);
            }
        },300);
    }


    private void getRealSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeFile fills outWidth and outHeight without allocating the
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        realWidth = options.outWidth;
        realHeight = options.outHeight;
    }
    private void getImgDisplaySize() {
        if (imageView.getDrawable() != null) {
            //图片的实际宽高
            int dw = imageView.getDrawable().getBounds().width();
            int dh = imageView.getDrawable().getBounds().height();
            //获取ImageView的图片矩阵
            Matrix m = imageView.getImageMatrix();
            // Indices 0 and 4 of the matrix values are the x and y scale. Example: a 2000 px wide
            // drawable at scale 0.54 is shown 1080 px wide.
            float[] value = new float[10];
            m.getValues(value);
            //图片的缩放值
            float sx = value[0];
            float sy = value[4];
            //图片的显示尺寸
            showWidth = (int) (dw * sx);
            showHeight = (int) (dh * sy);
        }
    }
    /**
     * 使用RxJava开启执行FFmpeg命令
     */
    private void runFFmpegRxJava() {

        // The dialog is opened and the start time recorded before the command is subscribed.
        openProgressDialog();

        // Kept in a field so onDestroy can dispose it.
        myRxFFmpegSubscriber = new MyRxFFmpegSubscriber(this); // 防止内存泄露
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(cmd)
                .subscribe(myRxFFmpegSubscriber);//订阅
    }


    private ProgressDialog mProgressDialog;

    private void openProgressDialog() {
        startTime = System.nanoTime();
        mProgressDialog = Utils.openProgressDialog(CleanActivity.this);
    }

    private void cancelProgressDialog(String text) {
        // A toast appears only when text is non-empty; the dialog is cancelled in every case.
        if (!TextUtils.isEmpty(text)) ToastUtils.s(CleanActivity.this, text);
        if (null != mProgressDialog) mProgressDialog.cancel();
    }

    private void setProgressDialog(int progress) {
        if (null != mProgressDialog) {
            mProgressDialog.setProgress(progress);
            mProgressDialog.setMessage("正在处理...");
        }
    }

    private MyRxFFmpegSubscriber myRxFFmpegSubscriber;
    private long startTime;
    private long endTime;

    /**
     * Holds the activity through a weak reference, so the running command does not keep a
     * destroyed activity alive; each callback does nothing once the activity is gone.
     */
    public static class MyRxFFmpegSubscriber extends RxFFmpegSubscriber {

        private WeakReference<CleanActivity> mWeakReference;

        public MyRxFFmpegSubscriber(CleanActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onFinish() {
            CleanActivity activity = mWeakReference.get();
            if (null != activity) {
                activity.cancelProgressDialog("已保存至相册");
                // Shows the output file in the image view and passes it to the album update after
                // a 100 ms delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GlideEngine.createGlideEngine().loadImage(activity,activity.outPath,activity.imageView);
                        FileUtil.ablumUpdate(activity,activity.outPath);
                    }
                },100);

            }
        }

        @Override
        public void onProgress(int progress, long progressTime) {
            CleanActivity activity = mWeakReference.get();
            if (null != activity) {
                // Forwards each progress value to the dialog, which also resets its message.
                activity.setProgressDialog(progress);
            }
        }

        @Override
        public void onCancel() {
            CleanActivity activity = mWeakReference.get();
            if (null != activity) activity.cancelProgressDialog("已取消");
        }

        @Override
        public void onError(String errorMessage) {
            CleanActivity activity = mWeakReference.get();
            if (null != activity)
                activity.cancelProgressDialog("出错了 onError：" + errorMessage);
        }
    }

    private void showDialog(String title) {
        // Elapsed time since openProgressDialog, converted from nanoseconds to microseconds before
        // formatting.
        endTime = System.nanoTime();
        Utils.showDialog(CleanActivity.this, title,
                Utils.convertUsToTime((endTime - startTime) / 1000, false));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // 防止内存泄露
        if (null != myRxFFmpegSubscriber) {
            // Disposing stops further callbacks, and dismissing the dialog removes its window once
            // the activity is destroyed.
            myRxFFmpegSubscriber.dispose();
        }
        if (null != mProgressDialog) mProgressDialog.dismiss();
    }
}
