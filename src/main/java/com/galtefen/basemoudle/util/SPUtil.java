/*
 * Stores and reads single values in one private SharedPreferences file, picking the typed accessor
 * from the value's runtime class. init should run first; otherwise getSp falls back to the current
 * Application, found by reflection. Writes use apply, so the value is in memory at once and
 * reaches disk asynchronously.
 */
package com.galtefen.basemoudle.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取，类型由默认值/存入的值决定
 */
public class SPUtil {
    private static final String FILE_NAME = "share_data";
    /**
     * Holds only the application context, which lives as long as the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    private static SharedPreferences getSp() {
        if (context == null) {
            // 未 init 时取当前 Application
            try {
                // Reflective lookup of the process's Application. Any failure here becomes an
                // IllegalStateException.
                Class<?> activityThread = Class.forName("android.app.ActivityThread");
                context = (Context) activityThread.getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException("SPUtil.init(context) not called", e);
            }
        }
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object object) {
        SharedPreferences.Editor editor = getSp().edit();
        // Types are checked in this order. Any other type, including null, is stored as its
        // String.valueOf text, so it must later be read with a String default.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, String.valueOf(object));
        }
        // apply returns before the disk write, but a following get on the same file already sees
        // the new value.
        editor.apply();
    }

    /**
     * The default's class selects the reader, and it must match the type stored under key, or
     * SharedPreferences throws ClassCastException. A null default, or one of any other type,
     * returns null.
     */
    public static Object get(String key, Object defaultObject) {
        SharedPreferences sp = getSp();
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return null;
    }
}
