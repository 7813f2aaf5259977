/*
 * Joins the images whose paths arrive in the "pathList" extra into one vertical bitmap, shows it
 * and writes it as a JPEG on request. joinImages decodes every path, scales each image to the
 * narrowest width and stacks the images top to bottom on a white canvas. The result is kept in
 * longBitmap, which save() compresses into a timestamped file under PATH and passes to
 * FileUtil.ablumUpdate. If nothing decodes, the page shows a toast and save() does nothing.
 */
package com.elviza.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.galtefen.basemoudle.util.Titlebar;
import com.galtefen.basemoudle.util.ToastUtil;
import com.elviza.R;
import com.elviza.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 长图拼接：把选中的图片按同一宽度从上到下拼成一张图，预览并保存到相册
 */
public class EditLongImageActivity extends FragmentActivity {
    /**
     * Output folder on external storage, created on demand by save().
     */
    public static final String PATH = Environment.getExternalStorageDirectory() + "/beibang/edit_image/";

    View title_btn_back, tv_save;
    ImageView iv_long_image;
    Bitmap longBitmap;
    String outPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_long_image);
        title_btn_back = findViewById(R.id.title_btn_back);
        tv_save = findViewById(R.id.tv_save);
        iv_long_image = (ImageView) findViewById(R.id.iv_long_image);
        Titlebar.initTitleBar(this);
        title_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        ArrayList<String> pathList = getIntent().getStringArrayListExtra("pathList");
        // A null result, from a missing extra or from no file decoding, leaves the image view
        // empty and makes save() return at once.
        longBitmap = joinImages(pathList);
        if (longBitmap == null) {
            ToastUtil.toastCenter(this, "图片读取失败");
            return;
        }
        iv_long_image.setImageBitmap(longBitmap);
    }

    /**
     * 以最窄一张的宽度为准，等比缩放后从上到下拼接
     */
    private Bitmap joinImages(List<String> pathList) {
        if (pathList == null) {
            return null;
        }
        List<Bitmap> bitmaps = new ArrayList<>();
        int width = 0;
        // Paths that fail to decode are skipped rather than treated as errors. width ends as the
        // smallest width among the decoded bitmaps.
        for (String path : pathList) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                continue;
            }
            bitmaps.add(bitmap);
            if (width == 0 || bitmap.getWidth() < width) {
                width = bitmap.getWidth();
            }
        }
        if (bitmaps.isEmpty()) {
            return null;
        }
        int height = 0;
        for (Bitmap bitmap : bitmaps) {
            // Each height is scaled by width / own width and rounded. With widths 1080 and 720 and
            // heights 1920 and 1280, width is 720 and both heights become 1280, so the canvas is
            // 720 x 2560.
            height += Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth());
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Transparent areas of the sources come out white, which also matters for the JPEG output
        // since it has no alpha.
        canvas.drawColor(Color.WHITE);
        int top = 0;
        for (Bitmap bitmap : bitmaps) {
            // Same formula as the height pass, so the last image ends exactly at the canvas
            // height.
            int h = Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth());
            canvas.drawBitmap(bitmap, null, new Rect(0, top, width, top + h), null);
            top += h;
            // Each source is recycled once drawn; only the joined bitmap outlives this method.
            bitmap.recycle();
        }
        return result;
    }

    private void save() {
        if (longBitmap == null) {
            return;
        }
        File file = new File(PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The millisecond timestamp keeps successive saves from overwriting each other.
        outPath = PATH + "long" + System.currentTimeMillis() + ".jpeg";
        try {
            FileOutputStream out = new FileOutputStream(outPath);
            // JPEG at quality 90. longBitmap is left intact, so it can be saved again.
            longBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            FileUtil.ablumUpdate(this, outPath);
            ToastUtil.toastCenter(this, "已保存至相册");
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.toastCenter(this, "保存失败");
        }
    }
}
