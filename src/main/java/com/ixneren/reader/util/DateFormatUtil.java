/*
 * Converts epoch times to date text and text back to Date, catching each failure and returning an
 * empty string or null instead of throwing.
 */
package com.ixneren.reader.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {

    /**
     * Used only by formatDateInSecond; the other methods build a formatter from their pattern on
     * each call.
     */
    private final static SimpleDateFormat sd = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    public static String formatDateInSecond(long time) {
        String strDate = "";
        try {
            //乘以1000是把秒转化为毫秒
            long timeLong = time * 1000;
            // Zero or negative input falls back to the current time, so 0 never prints the epoch.
            if (timeLong <= 0) {
                timeLong = System.currentTimeMillis();
            }
            Date date = new Date();
            date.setTime(timeLong);
            strDate = sd.format(timeLong);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDate;
    }

    public static String formatDate(long time, String format) {
        String strDate = "";
        try {
            if (time <= 0) {
                time = System.currentTimeMillis();
            }
            Date date = new Date();
            date.setTime(time);
            // A null pattern means yyyy-MM-dd HH:mm, while formatDateInSecond uses slashes; an
            // invalid pattern throws inside the try and yields the empty string.
            if (format == null) {
                format = "yyyy-MM-dd HH:mm";
            }
            SimpleDateFormat newsd = new SimpleDateFormat(format);
            strDate = newsd.format(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDate;
    }

    public static String getNowDateString() {
        return formatDate(System.currentTimeMillis(), null);
    }

    @SuppressLint("SimpleDateFormat")
    public static Date parse(String strDate, String format) {
        if (format == null) {
            format = "yyyy-MM-dd HH:mm";
        }
        SimpleDateFormat sd = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = sd.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

}
