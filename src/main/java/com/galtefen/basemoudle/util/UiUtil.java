/*
 * Screen scaling, resource access and view helpers shared through static state. init must run
 * before the other helpers. It stores the application context and fills the screen size and scale
 * factors once. Size and text helpers scale values designed for a 1080 px wide screen. The color,
 * drawable and string lookups read the stored context, so they only work between init and
 * onDestroy. The remaining methods hide or show the keyboard, set visibility and read the status
 * bar height.
 */
package com.galtefen.basemoudle.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class UiUtil {
    /**
     * Copied from the display's scaledDensity in init; -1 until then.
     */
    public static float SCALEDDENSITY = -1;



    /**
     * Both scales stay -1 until init, so scaled sizes are negative if init has not run.
     */
    private static float SCALE_X = -1;
    private static float SCALE_Y = -1;

    private static Context context;

    /**
     * Design width in pixels that all scaling is measured against.
     */
    public static float WIDTH_DEFAULT = 1080;

    public static int SCREEN_WIDTH = -1;
    public static int SCREEN_HEIGHT = -1;

    public static void init(Context c) {
        context = c.getApplicationContext();
        // The context is reassigned on every call, but the metrics are computed only on the first
        // one.
        if (SCALE_X <= 0) {
            DisplayMetrics displayMetrics = c.getResources().getDisplayMetrics();
            SCREEN_WIDTH = displayMetrics.widthPixels;
            SCREEN_HEIGHT = displayMetrics.heightPixels;
            // Width is always the shorter side, so the scales do not depend on orientation.
            if (SCREEN_WIDTH > SCREEN_HEIGHT) {
                int temp = SCREEN_WIDTH;
                SCREEN_WIDTH = SCREEN_HEIGHT;
                SCREEN_HEIGHT = temp;
            }
            // For a 720x1280 screen, SCALE_X = 720/1080 ≈ 0.667 and SCALE_Y = 1280/1080 ≈ 1.185.
            SCALE_X = SCREEN_WIDTH / WIDTH_DEFAULT;
            SCALE_Y = SCREEN_HEIGHT / WIDTH_DEFAULT;
            SCALEDDENSITY = displayMetrics.scaledDensity;
        }
    }



   public static void onDestroy() {
        // After this, the context-based lookups have no context until init runs again.
        context = null;
    }

    public static float getSCALE_X() {
        return SCALE_X;
    }

    public static float getSCALE_Y() {
        return SCALE_Y;
    }

    private static int getIntForScalX(int width) {
        // The result is truncated: with SCALE_X 0.667, a width of 300 gives 200.
        return (int) (width * getSCALE_X());
    }

    public static int i(int width) {
        return getIntForScalX(width);
    }

    public static int getScreenWidth() {
        return SCREEN_WIDTH;
    }

    public static int getScreenHeight() {
        return SCREEN_HEIGHT;
    }

    public static float getTextSize(int size) {
        // Scales by width, then divides by scaledDensity to give a value in sp; 48 with SCALE_X 1
        // and density 3 gives 16.
        return size * getSCALE_X() / SCALEDDENSITY;
    }

    public static int getColor(int id) {
        return ContextCompat.getColor(context, id);
    }

    public static Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(context, id);
    }

    public static int getColor(int cr, int cg, int cb) {
        // (255, 0, 16) becomes "#ff0010" and is then parsed into a color int.
        return getColor(toColorString(cr, cg, cb));
    }

    public static String toColorString(int r, int g, int b) {
        return "#" + toHexString(r) + toHexString(g) + toHexString(b);
    }

    public static String toHexString(int s) {
        String s16String = Integer.toHexString(s);
        // Pads single digits so each channel takes two characters: 10 gives "0a".
        if (s16String.length() == 1) {
            return "0" + s16String;
        } else {
            return s16String;
        }
    }

    public static int getColor(String color) {
        return Color.parseColor(color);
    }

    public static String getString(int resid) {
        return context.getResources().getString(resid);
    }

    public static Drawable getOvalDrawable(int color) {
        //创建一个椭圆图形
        ShapeDrawable bgdrawable = new ShapeDrawable(new OvalShape());
        //获得他的画笔
        bgdrawable.getPaint().setColor(color);
        return bgdrawable;
    }

    public static void hideEdit(Activity a) {
        // Uses the window's decor view token, so no focused view is needed.
        InputMethodManager manager = (InputMethodManager) a.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(a.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public static void hideEdit(EditText editText) {
        InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Unlike the Activity overload, this one does not check whether the manager is null.
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void setTextViewMaxlength(TextView tv, int length) {
        try {
            InputFilter[] editFilters = {new InputFilter.LengthFilter(length)};
            // Replaces any existing filters with just the length limit; exceptions are silently
            // ignored.
            tv.setFilters(editFilters);
        } catch (Exception e) {
        }
    }

    public static void showInputMethod(View v) {
        if (v == null) {
            return;
        }
        // The view is made focusable and focused first, so the soft keyboard has a target.
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);
    }

    public static void gone(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public static void visible(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static boolean isVisible(View view) {
        return view != null && View.VISIBLE == view.getVisibility();
    }

    public static void invisible(View view) {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public static void setInVisible(View view, boolean flag) {
        // true hides the view but keeps its space (INVISIBLE); false shows it.
        if (flag) {
            invisible(view);
        } else {
            visible(view);
        }
    }

    public static void setVisible(View view, boolean flag) {
        // true shows the view; false removes it from layout (GONE).
        if (flag) {
            visible(view);
        } else {
            gone(view);
        }
    }

    public static void requestFocus(View view) {
        if (view != null) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        }
    }

    /**
     * Cached status bar height; 0 means it has not been found yet.
     */
    public static int barHeight;

    /*
     * 获取状态栏高度
     */
    public static int getBarHeight(Context context) {
        // A cached positive value skips the resource lookup.
        if (barHeight > 0) return barHeight;
        //获取status_bar_height资源的ID
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // If the system dimen is not found, 0 is returned and the lookup is tried again next time.
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            barHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return barHeight;
    }




}
