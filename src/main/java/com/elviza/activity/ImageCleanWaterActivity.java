/*
 * Lets the user box a watermark on a chosen image and removes that region with FFmpeg's delogo
 * filter, saving the result as a new JPEG. onCreate loads the image passed as the "path" extra and
 * reads its true pixel size. Once the view has a drawable, it sizes the marking layer to the
 * on-screen image and adds one rectangle mark. Saving scales the first mark's box from screen to
 * file pixels, clamps it inside the image and builds the command, which runs only after the user
 * confirms. MyRxFFmpegSubscriber reports progress and results back through a weak reference and
 * closes the screen on success.
 */
package com.elviza.activity;

import ab.umimagemarklib.ImageMark;
import ab.umimagemarklib.Mark;
import ab.umimagemarklib.ShapeMark;
import ab.umimagemarklib.bean.LayerBean;
import ab.umimagemarklib.bean.MarkcoordinateBean;
import ab.umimagemarklib.bean.ShapeBean;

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

import androidx.fragment.app.FragmentActivity;

import com.galtefen.basemoudle.gdt.OnDialogOnclikListener;
import com.galtefen.basemoudle.gdt.UtilDialog;
import com.galtefen.basemoudle.imagevideopicker.GlideEngine;
import com.galtefen.basemoudle.util.Titlebar;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.luck.picture.lib.tools.ToastUtils;
import com.elviza.R;
import com.elviza.util.FileUtil;
import com.elviza.util.Utils;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.lang.ref.WeakReference;

public class ImageCleanWaterActivity  extends FragmentActivity{
    /**
     * Output folder for cleaned images; it is created on demand just before each save builds its
     * output name.
     */
    public static final String PATH = Environment.getExternalStorageDirectory() + "/beibang/edit_image/";

    ImageView imageView;
    ImageMark imageMark;
    String path;
    ShapeMark shapeMark;
    View back_btn;
    View save_btn;
    String[] cmd;

    /**
     * Size in screen pixels that the image occupies inside imageView, set by getImgDisplaySize;
     * imageMark is resized to it, so mark coordinates live in this space.
     */
    float showWidth;
    float showHeight;

    /**
     * Pixel size of the source file, set by getRealSize; it is the denominator of the
     * screen-to-file scale used when saving.
     */
    float realWidth;
    float realHeight;

    String outPath="";
    private ProgressDialog mProgressDialog;
    private long startTime;
    private long endTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_clean);
        imageMark= findViewById(R.id.imagemark);
        imageView= findViewById(R.id.view_content);
        back_btn=findViewById(R.id.back_btn);
        save_btn=findViewById(R.id.save_btn);
        Titlebar.initTitleBar(this);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one mark is required; only the first mark's box is sent to FFmpeg.
                if(imageMark.getMarks()==null||imageMark.getMarks().size()<=0){
                    Toast.makeText(getApplicationContext(),"请选择要去除的水印",Toast.LENGTH_SHORT).show();
                    return;
                }
                MarkcoordinateBean markcoordinateBean = imageMark.getMarks().get(0);
                // Screen pixels per file pixel, e.g. 540 shown / 1080 real = 0.5, so dividing a
                // screen coordinate by it maps it onto the file.
                float realZoom = showWidth/realWidth;

                //裁剪区域起始点位置
                float startX = markcoordinateBean.getX0();
                float startY = markcoordinateBean.getY0();
                //水印尺寸
                float wartermarkWidth = markcoordinateBean.getW();
                float wartermarkHeight = markcoordinateBean.getH();
                //水印放大偏移量
                float offset = 0f;

                //按裁剪比例(图片真实尺寸)设置水印尺寸、起始点位置
                wartermarkWidth = wartermarkWidth / realZoom+offset ;
                wartermarkHeight = wartermarkHeight / realZoom+offset;
                startX = startX / realZoom-offset/2f;
                startY = startY / realZoom-offset/2f;
                // Keeps the box origin at least 5 px inside the top and left edges.
                if(startY<5){
                    startY=5f;
                }
                if(startX<5){
                    startX=5f;
                }
                // Shrinks a box that reaches the bottom edge, e.g. realHeight 1920, startY 1800,
                // height 150 gives 1920 - 1800 - 14 = 106; the right edge is handled the same way
                // with a 10 px margin.
                if(startY+wartermarkHeight>=realHeight){
                    wartermarkHeight=realHeight-startY-14f;
                }
                if(startX+wartermarkWidth>=realWidth){
                    wartermarkWidth=realWidth-startX-10f;
                }
                File file = new File(PATH);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The timestamp keeps repeated saves from overwriting one another.
                outPath = PATH + "qsy" + System.currentTimeMillis()+".jpeg";
                String[] strings = path.split("\\.");
               // Swaps the extension for "jpeg" and places the copy in the cache dir, e.g.
               // "/x/pic.png" becomes "<cache>/pic.jpeg"; the part after the last dot is cut off
               // by length.
               String temp= getCacheDir() + "/" + new File(path.substring(0, path.length() - strings[strings.length-1].length()) + "jpeg").getName();
               PictureFileUtils.copyFile(path, temp);
               // The cached copy replaces path only if the copy exists, and the field stays
               // changed, so later saves read the copy.
               if(new File(temp).exists()){
                   path=temp;
               }
                // The box values are truncated to ints; show=0 makes delogo blank the region
                // without drawing an outline around it.
                cmd = new String[]{"ffmpeg", "-i", path, "-strict", "-2", "-vf", "delogo=x="+(int)startX+":y="+(int)startY+":w="+(int)wartermarkWidth+":h="+(int)wartermarkHeight+":show=0", outPath};
                // The command is built before this dialog, and FFmpeg starts only from confirm.
                UtilDialog.showWarningDialog(ImageCleanWaterActivity.this, "取消", "确定", "是否去除水印并保存？", new OnDialogOnclikListener() {
                    @Override
                    public void confirm() {
                        runFFmpegRxJava();
                    }
                });
            }
        });
        imageMark.setImageview(imageView);
        path=getIntent().getStringExtra("path");
        GlideEngine.createGlideEngine().loadImage(this,path,imageView);
        shapeMark = new ShapeMark(Mark.Shape.RECT);
        //标签属性
        LayerBean layerBean = new LayerBean(
                new ShapeBean(623,266,0,0),
                new ShapeBean(467,194,0,0),
                6, "#ffff0000", 0, 0, "rect");
        shapeMark.setLayerBean(layerBean);
        // Measured from the original file, before any cache copy is made at save time.
        getRealSize(path);
        // Polls every 300 ms until the image loader has set a drawable, because the displayed size
        // and layout depend on it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (imageView.getDrawable() == null) {
                    imageView.postDelayed(this, 300);
                    return;
                }
                getImgDisplaySize();
                // Matching imageMark to the displayed image keeps mark coordinates aligned with
                // the visible picture.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageMark.getLayoutParams();
                layoutParams.width = (int) (showWidth);
                layoutParams.height = (int)showHeight;
                imageMark.setLayoutParams(layoutParams);
                imageMark.addMark(shapeMark);
            }
        },300);
    }

    /**
     * inJustDecodeBounds fills only outWidth and outHeight, so the dimensions are read without
     * decoding the pixels.
     */
    private void getRealSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        realWidth = options.outWidth;
        realHeight = options.outHeight;
    }

    private void getImgDisplaySize() {
        if(imageView.getDrawable()==null)return;
        // Combines the drawable's intrinsic size with the view's image-matrix scale, e.g. 1080 px
        // wide at scale 0.5 shows 540 px, truncated to whole pixels.
        int iw=imageView.getDrawable().getBounds().width();
        int ih=imageView.getDrawable().getBounds().height();

        Matrix matrix = imageView.getImageMatrix();
        float[] matrixValues = new float[10];
        matrix.getValues(matrixValues);

        float currentWidthScale = matrixValues[Matrix.MSCALE_X];
        float currentHeightScale = matrixValues[Matrix.MSCALE_Y];

        // 加上currentXScale、currentYscale
        showWidth = (int) (iw * currentWidthScale);
        showHeight = (int) (ih * currentHeightScale);
    }

    /**
     * Held so onDestroy can dispose the subscription if the command is still running.
     */
    private MyRxFFmpegSubscriber myRxFFmpegSubscriber;

    /**
     * 执行命令
     */
    private void runFFmpegRxJava() {
        openProgressDialog();

        myRxFFmpegSubscriber = new MyRxFFmpegSubscriber(this);
        RxFFmpegInvoke.getInstance().runCommandRxJava(cmd).subscribe(myRxFFmpegSubscriber);
    }

    /**
     * 打开加载框、计时
     */
    private void openProgressDialog() {
        // The nanoTime start pairs with showDialog, which divides the elapsed nanoseconds by 1000
        // before formatting them as microseconds.
        startTime = System.nanoTime();
        mProgressDialog = Utils.openProgressDialog(this);
    }

    private void cancelProgressDialog(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.s(this,msg);
        }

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

    private void showDialog(String msg) {
        endTime = System.nanoTime();
        Utils.showDialog(this, msg, Utils.convertUsToTime((endTime - startTime) / 1000, false));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops further callbacks into this finishing activity.
        if (myRxFFmpegSubscriber!=null)myRxFFmpegSubscriber.dispose();
        if (mProgressDialog != null) mProgressDialog.dismiss();
    }
    /**
     * A static class with a weak reference lets a running FFmpeg job avoid holding the activity;
     * each callback does nothing once it has been collected.
     */
    public static class MyRxFFmpegSubscriber extends RxFFmpegSubscriber {
        private WeakReference<ImageCleanWaterActivity> mWeakReference;

        public MyRxFFmpegSubscriber(ImageCleanWaterActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }
        @Override
        public void onFinish() {
            final ImageCleanWaterActivity activity = mWeakReference.get();
            if (activity != null) {
                activity.cancelProgressDialog("已保存至相册");
                // After 100 ms the output is shown, passed to FileUtil.ablumUpdate and the screen
                // is finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GlideEngine.createGlideEngine().loadImage(activity,activity.outPath,activity.imageView);
                        FileUtil.ablumUpdate(activity,activity.outPath);
                        activity.finish();
                    }
                },100);

            }
        }

        @Override
        public void onProgress(int progress, long progressTime) {
            ImageCleanWaterActivity activity = mWeakReference.get();
            if (activity != null) {
                activity.setProgressDialog(progress);
            }
        }

        @Override
        public void onCancel() {
            ImageCleanWaterActivity activity = mWeakReference.get();
            if (activity != null) {
                activity.cancelProgressDialog("已取消");
            }
        }

        @Override
        public void onError(String message) {
            ImageCleanWaterActivity activity = mWeakReference.get();
            if (activity != null) {
                activity.cancelProgressDialog("出错了 onError：" + message);
            }
        }
    }
}
