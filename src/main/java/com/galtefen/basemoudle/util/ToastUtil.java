/*
 * Shows short Android toasts: one centred on screen, and one at the default position that is
 * skipped when the message is empty.
 */
package com.galtefen.basemoudle.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/***
 * 显示Toast
 *
 */
public class ToastUtil {

    /**
     * toast居中显示
     *
     * @param context
     * @param msg
     */
    public static void toastCenter(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // Zero x and y offsets keep the toast exactly at the centre.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void shortShow(Context context, String msg) {
        if (StringUtil.isNotEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

}
