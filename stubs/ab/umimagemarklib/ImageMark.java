/*
 * Stand-in for ab.umimagemarklib (image-mark library, not served by any registry reachable here) (stubs/).
 * Only the members the project calls: setImageview, addMark(ShapeMark), getMarks().
 * A view laid over an image: each added mark is a rectangle (first placed at its LayerBean's corners, kept inside the
 * view) that the user drags by its inside and resizes by its corners; getMarks() gives each rectangle in view pixels.
 */
package ab.umimagemarklib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import ab.umimagemarklib.bean.LayerBean;
import ab.umimagemarklib.bean.MarkcoordinateBean;

public class ImageMark extends FrameLayout {
    private static final int NONE = 0, DRAG = 1, LEFT_TOP = 2, RIGHT_TOP = 3, LEFT_BOTTOM = 4, RIGHT_BOTTOM = 5;
    private final List<Mark> marks = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchSlop;
    private ImageView imageview;
    private Mark handling;
    private int mode = NONE;
    private float lastX, lastY;

    public ImageMark(Context context) {
        this(context, null);
    }

    public ImageMark(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageMark(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        touchSlop = 24 * context.getResources().getDisplayMetrics().density;
    }

    public void setImageview(ImageView imageview) {
        this.imageview = imageview;
    }

    public void addMark(Mark mark) {
        LayerBean layer = mark.getLayerBean();
        // the size the view is about to have (its LayoutParams, when they give one), else its laid-out size
        float w = getLayoutParams() != null && getLayoutParams().width > 0 ? getLayoutParams().width : getWidth();
        float h = getLayoutParams() != null && getLayoutParams().height > 0 ? getLayoutParams().height : getHeight();
        if (layer != null) {
            mark.bounds.set(Math.min(layer.getStartPoint().getX(), layer.getEndPoint().getX()),
                    Math.min(layer.getStartPoint().getY(), layer.getEndPoint().getY()),
                    Math.max(layer.getStartPoint().getX(), layer.getEndPoint().getX()),
                    Math.max(layer.getStartPoint().getY(), layer.getEndPoint().getY()));
        } else {
            mark.bounds.set(w / 4, h / 4, w * 3 / 4, h * 3 / 4);
        }
        if (w > 0 && h > 0) {
            // keep the whole rectangle inside the view: shrink it if it is larger, then move it in
            float mw = Math.min(mark.bounds.width(), w), mh = Math.min(mark.bounds.height(), h);
            float left = Math.max(0, Math.min(mark.bounds.left, w - mw));
            float top = Math.max(0, Math.min(mark.bounds.top, h - mh));
            mark.bounds.set(left, top, left + mw, top + mh);
        }
        marks.add(mark);
        handling = mark;
        invalidate();
    }

    public List<MarkcoordinateBean> getMarks() {
        List<MarkcoordinateBean> list = new ArrayList<>();
        for (Mark mark : marks) {
            RectF r = mark.bounds;
            list.add(new MarkcoordinateBean(r.left, r.top, r.width(), r.height()));
        }
        return list;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Mark mark : marks) {
            LayerBean layer = mark.getLayerBean();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(layer != null ? layer.getStrokeWidth() : 6);
            paint.setColor(layer != null && layer.getStrokeColor() != null ? Color.parseColor(layer.getStrokeColor()) : Color.RED);
            float radius = layer != null ? layer.getBorderRadius() : 0;
            canvas.drawRoundRect(mark.bounds, radius, radius, paint);
            if (mark == handling) {
                paint.setStyle(Paint.Style.FILL);
                float dot = touchSlop / 3;
                canvas.drawCircle(mark.bounds.left, mark.bounds.top, dot, paint);
                canvas.drawCircle(mark.bounds.right, mark.bounds.top, dot, paint);
                canvas.drawCircle(mark.bounds.left, mark.bounds.bottom, dot, paint);
                canvas.drawCircle(mark.bounds.right, mark.bounds.bottom, dot, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = NONE;
                for (int i = marks.size() - 1; i >= 0 && mode == NONE; i--) {
                    Mark mark = marks.get(i);
                    mode = cornerAt(mark.bounds, x, y);
                    if (mode == NONE && mark.bounds.contains(x, y)) {
                        mode = DRAG;
                    }
                    if (mode != NONE) {
                        handling = mark;
                    }
                }
                lastX = x;
                lastY = y;
                invalidate();
                return mode != NONE;
            case MotionEvent.ACTION_MOVE:
                if (mode != NONE && handling != null) {
                    move(handling.bounds, x - lastX, y - lastY, x, y);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private int cornerAt(RectF r, float x, float y) {
        if (near(x, y, r.left, r.top)) return LEFT_TOP;
        if (near(x, y, r.right, r.top)) return RIGHT_TOP;
        if (near(x, y, r.left, r.bottom)) return LEFT_BOTTOM;
        if (near(x, y, r.right, r.bottom)) return RIGHT_BOTTOM;
        return NONE;
    }

    private boolean near(float x, float y, float px, float py) {
        return Math.abs(x - px) <= touchSlop && Math.abs(y - py) <= touchSlop;
    }

    private void move(RectF r, float dx, float dy, float x, float y) {
        float w = getWidth(), h = getHeight();
        float min = touchSlop;
        x = Math.max(0, Math.min(x, w));
        y = Math.max(0, Math.min(y, h));
        switch (mode) {
            case DRAG:
                dx = Math.max(-r.left, Math.min(dx, w - r.right));
                dy = Math.max(-r.top, Math.min(dy, h - r.bottom));
                r.offset(dx, dy);
                break;
            case LEFT_TOP:
                r.left = Math.min(x, r.right - min);
                r.top = Math.min(y, r.bottom - min);
                break;
            case RIGHT_TOP:
                r.right = Math.max(x, r.left + min);
                r.top = Math.min(y, r.bottom - min);
                break;
            case LEFT_BOTTOM:
                r.left = Math.min(x, r.right - min);
                r.bottom = Math.max(y, r.top + min);
                break;
            case RIGHT_BOTTOM:
                r.right = Math.max(x, r.left + min);
                r.bottom = Math.max(y, r.top + min);
                break;
        }
    }
}
