/*
 * Stand-in for com.zhaoss:WeiXinRecorded's CutSizeActivity (not served by any registry reachable here) (stubs/).
 * Crops the video's frame to the rectangle the user places over the preview (drag inside, resize by the corners),
 * with ffmpeg's crop filter; see BaseEditActivity for input, output and the broadcast.
 */
package com.zhaoss.weixinrecorded.activity;

import android.widget.FrameLayout;

import ab.umimagemarklib.ImageMark;
import ab.umimagemarklib.Mark;
import ab.umimagemarklib.ShapeMark;
import ab.umimagemarklib.bean.LayerBean;
import ab.umimagemarklib.bean.MarkcoordinateBean;
import ab.umimagemarklib.bean.ShapeBean;

public class CutSizeActivity extends BaseEditActivity {
    private ImageMark imageMark;

    @Override
    protected String title() {
        return "剪裁尺寸";
    }

    @Override
    protected String outPrefix() {
        return "cutsize";
    }

    @Override
    protected void onFrameReady() {
        imageMark = new ImageMark(this);
        frame.addView(imageMark, new FrameLayout.LayoutParams(frameWidth, frameHeight));
        ShapeMark mark = new ShapeMark(Mark.Shape.RECT);
        mark.setLayerBean(new LayerBean(new ShapeBean(frameWidth * 0.9f, frameHeight * 0.9f, 0, 0),
                new ShapeBean(frameWidth * 0.1f, frameHeight * 0.1f, 0, 0), 6, "#ffff0000", 0, 0, "rect"));
        imageMark.addMark(mark);
        status.setText("拖动红框选择保留的画面");
    }

    @Override
    protected String[] editArguments(float scale) {
        MarkcoordinateBean area = imageMark.getMarks().get(0);
        // yuv420p wants even sizes and offsets
        int w = even(Math.min(videoWidth, area.getW() * scale));
        int h = even(Math.min(videoHeight, area.getH() * scale));
        int x = even(Math.min(videoWidth - w, area.getX0() * scale));
        int y = even(Math.min(videoHeight - h, area.getY0() * scale));
        return new String[]{"-vf", "crop=" + w + ":" + h + ":" + x + ":" + y};
    }

    private static int even(float value) {
        return Math.max(0, ((int) value) / 2 * 2);
    }
}
