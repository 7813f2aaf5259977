/*
 * Shifts a timestamp string by whole days using Calendar, so month and year boundaries roll over.
 * For example, adding 1 to the last day of a month gives the first of the next month, and a
 * negative day count subtracts.
 */
package com.galtefen.basemoudle.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtil {

    /**
     * 时间（yyyy-MM-dd HH:mm:ss）加上 day 天，格式不对返回 ""
     */
    public static String plusDay(String time, int day) {
        SimpleDateFormat format = new SimpleDateFormat(DateUtils.YMDHMS, Locale.CHINA);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(time));
            calendar.add(Calendar.DAY_OF_MONTH, day);
            return format.format(calendar.getTime());
        } catch (ParseException | NullPointerException e) {
            return "";
        }
    }
}
