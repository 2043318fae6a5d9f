package com.garvarex.saul.mundomanga3.lib.utils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    /**
     * Durations are in seconds, so callers pass epoch seconds, not milliseconds.
     */
    private static final long ONE_HOUR = 60 * 60;
    private static final long ONE_DAY = 60 * 60 * 24;

    // check if the chapter was published less than 24 hours ago
    public static boolean isANewChapter(long timePublished){
        // A timePublished in the future gives a negative difference and still counts as new.
        long secondsNow = currentTime() / 1000;
        return secondsNow - timePublished < ONE_DAY;
    }

    public static long currentTime(){
        return System.currentTimeMillis();
    }

    /**
     * The calendar date as year * 1000 + day of year, so two times share it only on the same date.
     */
    public static int getDay(Calendar calendar, long currentTime){
        calendar.setTimeInMillis(currentTime);
        return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isOneHourPassed(long startTime) {
        return TimeUtils.currentTime() / 1000 >= startTime + ONE_HOUR;
    }

    /**
     * Expects epoch seconds; formats in the default locale and time zone.
     */
    public static String timeToString(long seconds){
        Date date = new Date(seconds * 1000);
        return DateFormat.getDateTimeInstance().format(date);
    }
}
