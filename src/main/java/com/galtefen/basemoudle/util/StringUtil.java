/*
 * Text helpers: checking for blank strings, checking 11-digit mobile numbers that start with 1,
 * and pulling the first link out of shared text.
 */
package com.galtefen.basemoudle.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    private static final Pattern URL_PATTERN =
            Pattern.compile("https?://[-A-Za-z0-9+&@#/%?=~_|!:,.;]*[-A-Za-z0-9+&@#/%=~_|]");
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmpty(String str) {
        // Null, empty and whitespace-only strings all count as empty.
        return TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim());
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 手机号码格式
     */
    public static boolean isMobileNO(String mobile) {
        // Surrounding spaces are trimmed before matching; null gives false.
        return mobile != null && MOBILE_PATTERN.matcher(mobile.trim()).matches();
    }

    /**
     * 从分享文本中取出第一个 http(s) 链接，没有则返回 ""
     */
    public static String getUrl(String text) {
        if (text == null) {
            return "";
        }
        Matcher matcher = URL_PATTERN.matcher(text);
        // A match cannot end on punctuation such as . , ; ! ? :, so a trailing full stop after a
        // link is left out. Matching also stops at the first non-ASCII character, such as Chinese
        // text following the link.
        return matcher.find() ? matcher.group() : "";
    }
}
