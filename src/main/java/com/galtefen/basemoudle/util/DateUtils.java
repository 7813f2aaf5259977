/*
 * Formats the current time and reformats timestamp strings. Each call builds a new
 * SimpleDateFormat with the China locale.
 */
package com.galtefen.basemoudle.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * Shared with TimeUtil.plusDay, so both read and write the same text layout.
     */
    public static final String YMDHMS = "yyyy-MM-dd HH:mm:ss";

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getyMdhmsformat() {
        return new SimpleDateFormat(YMDHMS, Locale.CHINA).format(new Date());
    }

    public static String getToday(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /**
     * yyyy-MM-dd HH:mm:ss -> yyyy年MM月dd日
     */
    public static String formatDate6(String time) {
        // Input that is unparseable or null comes back unchanged instead of failing the caller.
        // For valid input, the time part is dropped.
        try {
            Date date = new SimpleDateFormat(YMDHMS, Locale.CHINA).parse(time);
            return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(date);
        } catch (ParseException | NullPointerException e) {
            return time;
        }
    }
}
