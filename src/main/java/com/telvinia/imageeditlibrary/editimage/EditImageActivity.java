/*
 * Shows an image, lets the user run watermark removal on it through CleanActivity, and returns the
 * result to the caller. The cleaned file is found by comparing directory listings. The names in
 * CleanActivity.PATH are recorded before CleanActivity is launched, and on return the newest file
 * not in that list becomes the current image. On save, an edited image is copied to the requested
 * output path and added to the album. The caller then receives the final path and whether any edit
 * happened.
 */
package com.telvinia.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.galtefen.basemoudle.imagevideopicker.GlideEngine;
import com.telvinia.imageeditlibrary.R;
import com.elviza.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 图片综合编辑：显示图片，工具为去水印(CleanActivity)，保存后把结果交回调用方
 */
public class EditImageActivity extends Activity {
    /**
     * Intent extra keys: FILE_PATH and EXTRA_OUTPUT are inputs, and EXTRA_OUTPUT with
     * IMAGE_IS_EDIT form the result.
     */
    public static final String FILE_PATH = "file_path";
    public static final String EXTRA_OUTPUT = "extra_output";
    public static final String IMAGE_IS_EDIT = "image_is_edit";
    public static final int REQUEST_CLEAN = 1;

    ImageView mainImage;
    View back_btn;
    View save_btn;
    View btn_clean_water;
    /**
     * Output path requested by the caller. If it is null or empty, the working file path is
     * returned as is.
     */
    String saveFilePath;
    /**
     * Path of the image currently shown; it is replaced after each clean that produces a new file.
     */
    String currentPath;
    /**
     * Number of cleans that produced a new file. Zero means nothing was edited, so save skips the
     * copy.
     */
    int mOpTimes = 0;
    /**
     * Names of the files already in CleanActivity.PATH when the last clean was started.
     */
    List<String> oldFiles = new ArrayList<>();

    /**
     * Starts this screen for a result. The caller gets EXTRA_OUTPUT and IMAGE_IS_EDIT back in
     * onActivityResult under requestCode.
     */
    public static void start(Activity context, final String editImagePath, final String outputPath, final int requestCode) {
        Intent it = new Intent(context, EditImageActivity.class);
        it.putExtra(FILE_PATH, editImagePath);
        it.putExtra(EXTRA_OUTPUT, outputPath);
        context.startActivityForResult(it, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);
        mainImage = (ImageView) findViewById(R.id.main_image);
        back_btn = findViewById(R.id.back_btn);
        save_btn = findViewById(R.id.save_btn);
        btn_clean_water = findViewById(R.id.btn_clean_water);
        currentPath = getIntent().getStringExtra(FILE_PATH);
        saveFilePath = getIntent().getStringExtra(EXTRA_OUTPUT);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_clean_water.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 记下去水印前目录里已有的文件，返回时新出现的那张就是去水印的结果
                String[] names = new File(CleanActivity.PATH).list();
                // list() returns null when the directory is missing or unreadable. The empty list
                // used then treats every later file as new.
                oldFiles = names == null ? Arrays.<String>asList() : Arrays.asList(names);
                Intent toClean = new Intent(EditImageActivity.this, CleanActivity.class);
                toClean.putExtra("path", currentPath);
                // Passes the current image, so repeated cleans build on the last result.
                startActivityForResult(toClean, REQUEST_CLEAN);
            }
        });
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSaveImage();
            }
        });
        GlideEngine.createGlideEngine().loadImage(this, currentPath, mainImage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so a new file is picked up even if the clean screen
        // returned without RESULT_OK.
        if (requestCode != REQUEST_CLEAN) {
            return;
        }
        File newest = null;
        File[] files = new File(CleanActivity.PATH).listFiles();
        if (files != null) {
            for (File file : files) {
                // Picks the most recently modified new file. For example, if a.png was already
                // there and b.png (time 100) and c.png (time 200) appeared, c.png becomes current.
                if (!oldFiles.contains(file.getName()) && (newest == null || file.lastModified() > newest.lastModified())) {
                    newest = file;
                }
            }
        }
        // With no new file, the shown image and the edit count stay as they were.
        if (newest != null) {
            currentPath = newest.getAbsolutePath();
            mOpTimes++;
            GlideEngine.createGlideEngine().loadImage(this, currentPath, mainImage);
        }
    }

    private void doSaveImage() {
        String output = currentPath;
        // With no edit or no output path, the current path is returned and nothing is copied or
        // scanned.
        if (mOpTimes > 0 && !TextUtils.isEmpty(saveFilePath)) {
            try {
                // Skips the copy when the working file already is the output file.
                if (!currentPath.equals(saveFilePath)) {
                    copyFile(currentPath, saveFilePath);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
                // On a copy error the activity stays open and sets no result.
                return;
            }
            // Adds the output to the media album only after the copy has succeeded.
            FileUtil.ablumUpdate(this, saveFilePath);
            output = saveFilePath;
        }
        Intent returnIntent = new Intent();
        returnIntent.putExtra(EXTRA_OUTPUT, output);
        returnIntent.putExtra(IMAGE_IS_EDIT, mOpTimes > 0);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Copies the file in 8 KB chunks, creating or overwriting the target. Both streams close even
     * if the copy fails.
     */
    private static void copyFile(String from, String to) throws IOException {
        try (InputStream in = new FileInputStream(from);
             OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }
}
