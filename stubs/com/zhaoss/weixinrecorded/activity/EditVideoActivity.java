/*
 * Stand-in for com.zhaoss:WeiXinRecorded's EditVideoActivity (not served by any registry reachable here) (stubs/).
 * Adds the text the user types as a watermark, where the user drags it on the preview, with ffmpeg's drawtext filter
 * (text read from a file, so no character needs escaping); see BaseEditActivity for input, output and the broadcast.
 */
package com.zhaoss.weixinrecorded.activity;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class EditVideoActivity extends BaseEditActivity {
    private EditText input;
    private TextView mark;

    @Override
    protected String title() {
        return "添加水印";
    }

    @Override
    protected String outPrefix() {
        return "shuiyin";
    }

    @Override
    protected void onFrameReady() {
        input = new EditText(this);
        input.setHint("输入水印文字");
        root.addView(input, 1);
        mark = new TextView(this);
        mark.setTextColor(Color.WHITE);
        mark.setShadowLayer(2, 1, 1, Color.BLACK);
        mark.setTextSize(18);
        mark.setIncludeFontPadding(false);
        frame.addView(mark, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mark.setText(s);
            }
        });
        mark.setOnTouchListener(new View.OnTouchListener() {
            float downX, downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    downX = event.getRawX() - lp.leftMargin;
                    downY = event.getRawY() - lp.topMargin;
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    lp.leftMargin = (int) Math.max(0, Math.min(event.getRawX() - downX, frameWidth - v.getWidth()));
                    lp.topMargin = (int) Math.max(0, Math.min(event.getRawY() - downY, frameHeight - v.getHeight()));
                    v.setLayoutParams(lp);
                }
                return true;
            }
        });
        status.setText("输入文字后拖动文字到要放的位置");
    }

    @Override
    protected String[] editArguments(float scale) {
        String text = input == null ? "" : input.getText().toString().trim();
        if (text.isEmpty()) {
            status.setText("请输入水印文字");
            return null;
        }
        File textFile = new File(getCacheDir(), "watermark.txt");
        try {
            OutputStream out = new FileOutputStream(textFile);
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            status.setText("处理失败：" + e.getMessage());
            return null;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mark.getLayoutParams();
        // font: fontconfig's choice of a sans font that has Chinese glyphs (its default font when none is installed)
        StringBuilder filter = new StringBuilder("drawtext=textfile=").append(textFile.getAbsolutePath())
                .append(":expansion=none:font='Sans\\:lang=zh'");
        filter.append(":fontcolor=white:shadowcolor=black:shadowx=2:shadowy=2")
                .append(":fontsize=").append(Math.max(8, (int) (mark.getTextSize() * scale)))
                .append(":x=").append((int) (lp.leftMargin * scale))
                .append(":y=").append((int) (lp.topMargin * scale));
        return new String[]{"-vf", filter.toString()};
    }
}
