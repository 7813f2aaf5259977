/*
 * Detects a phone vendor family by comparing names, ignoring case, against both Build.MANUFACTURER
 * and Build.BRAND. A device matches if either field equals one of the listed names.
 */
package com.galtefen.basemoudle.util;

import android.os.Build;

/**
 * 判断手机厂商系统
 */
public class Rom {

    public static boolean isEmui() {
        return is("HUAWEI") || is("HONOR");
    }

    public static boolean isOppo() {
        return is("OPPO") || is("REALME") || is("ONEPLUS");
    }

    public static boolean isVivo() {
        return is("VIVO");
    }

    private static boolean is(String name) {
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }
}
