/*
 * Date helpers that take epoch times in seconds and treat 0 or unparsable input as "no date". The
 * current year, month and day each come from a separate Calendar.getInstance call in the default
 * time zone, and PreferencesHelper builds and compares its date strings from them.
 */
package com.belnotra.sysdk.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    public static String formatDate(String dateFormat, long timeSeconds) {
        if (timeSeconds == 0)
            return "";
        // Multiplies by 1000 because SimpleDateFormat formats milliseconds; an invalid pattern
        // throws IllegalArgumentException.
        return new SimpleDateFormat(dateFormat).format(timeSeconds * 1000);
    }

    public static String formatDate(String dateFormat, String timeSeconds) {
        if (TextUtils.isEmpty(timeSeconds) || "0".equals(timeSeconds))
            return "";
        long time;
        try {
            // Any parse failure, such as "12a", returns "" instead of throwing.
            time = Long.valueOf(timeSeconds);
        } catch (Exception e) {
            return "";
        }
        return formatDate(dateFormat, time);
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getCurrentMonth() {
        // Zero-based: January is 0 and December is 11.
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    public static int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    @SuppressLint("SimpleDateFormat")
    public static boolean isToday(long dateTimes) {

        Date now = new Date();
        // Both instants are formatted as a year, month and day in the default time zone, so true
        // means the same local calendar day.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyMMdd");
        String todayStr = formatter.format(now);
        Long timeMillis = dateTimes * 1000;
        Date date = new Date(timeMillis);
        String createStr = formatter.format(date);
        if (createStr.equals(todayStr))
            return true;
        else
            return false;
    }
}
