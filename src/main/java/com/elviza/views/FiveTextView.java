/*
 * A TextView that draws its own text scrolling right to left in an endless loop.
 * initScrollTextView stores the text and speed, measures the text width and picks a width, using
 * the view's width or the screen width. starScroll turns movement on. onDraw draws the text at x =
 * viewWidth - step and, while scrolling, advances step and invalidates to ask for the next frame.
 * Until initScrollTextView has set paint, normal TextView drawing is used.
 */
package com.elviza.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 横向循环滚动的公告文字
 */
public class FiveTextView extends AppCompatTextView {
    private String text = "";
    private float textLength;
    private float viewWidth;
    /**
     * Pixels scrolled so far. At 0 the text's left edge sits on the view's right border.
     */
    private float step;
    private float speed = 1;
    private boolean isStarting = false;
    private Paint paint;

    public FiveTextView(Context context) {
        super(context);
    }

    public FiveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FiveTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param windowManager 取屏幕宽度（控件还没有宽度时）
     * @param text          滚动的文字
     * @param speed         每帧移动的像素
     */
    public void initScrollTextView(WindowManager windowManager, String text, float speed) {
        this.text = text == null ? "" : text;
        this.speed = speed;
        setText(this.text);
        paint = getPaint();
        paint.setColor(getCurrentTextColor());
        textLength = paint.measureText(this.text);
        viewWidth = getWidth();
        // Before layout getWidth() returns 0, so the screen width is used until onDraw reads the
        // real width.
        if (viewWidth == 0 && windowManager != null) {
            viewWidth = windowManager.getDefaultDisplay().getWidth();
        }
        step = 0;
    }

    public void starScroll() {
        isStarting = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (paint == null) {
            super.onDraw(canvas);
            return;
        }
        if (getWidth() > 0) {
            viewWidth = getWidth();
        }
        // Baseline that centres the text vertically. ascent is negative, so (height - descent -
        // ascent) / 2 puts the middle of the glyph box at half the view height.
        float y = (getHeight() - paint.descent() - paint.ascent()) / 2;
        // 文字从右边进入，完全移出左边后重新开始
        canvas.drawText(text, viewWidth - step, y, paint);
        if (!isStarting) {
            return;
        }
        step += speed;
        // Restarts once the text has fully left the left edge. For example, with width 1080, text
        // 300 and speed 2, step passes 1380 on frame 691 and goes back to 0.
        if (step > viewWidth + textLength) {
            step = 0;
        }
        // Calling invalidate from onDraw schedules the next frame, which keeps the scroll going
        // for as long as isStarting is true.
        invalidate();
    }
}
