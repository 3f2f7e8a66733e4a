/*
 * Formats timestamps as text. A static method applies any date pattern, and an instance method
 * shows today's times as hour and minute with a Chinese morning or afternoon marker and other days
 * as month.day. The instance is a lazily created singleton.
 */
package com.ixdazo.app.booster.util;

import android.content.Context;
import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Common method to format date.
 */
public class DateFormatter {
    private static final String TAG = "DateFormatter";

    private static DateFormatter instance;

    private Context context;

    private DateFormatter(Context context) {
        this.context = context;
    }

    public static DateFormatter getInstance(Context context) {
        // The first call's context is kept; contexts passed later are ignored.
        if (instance == null) {
            instance = new DateFormatter(context);
        }

        return instance;
    }

    public static String formatDate(String formatPattern, long milisecond) {
        // Builds a new SimpleDateFormat on each call, using the default locale and time zone; an
        // invalid pattern makes its constructor throw IllegalArgumentException.
        SimpleDateFormat formatter = new SimpleDateFormat(formatPattern);
        return formatter.format(new Date(milisecond));
    }

    /*
     * return 3.25 means march 25
     */
    public String formatTime(long milisecond) {
        Time now = new Time();
        now.setToNow();
        Time t = new Time();
        t.set(milisecond);
        // Same day means the same year, month and day of month in the default time zone that Time
        // uses.
        if (now.year == t.year && now.month == t.month && now.monthDay == t.monthDay) {
            int hour = t.hour;
            String day = "上午";
            // Hours 0 through 12 keep their value and get 上午, while 13 to 23 drop by 12 and get
            // 下午. So 15:05 becomes "3:05下午" and 12:30 becomes "12:30上午".
            if (t.hour > 12) {
                day = "下午";
                hour = (t.hour - 12);
            }
            String minute  = t.minute + "";
            // Minutes are padded to two digits but the hour is not, so 9:05 gives "9:05上午".
            if(minute.length() == 1){
                minute = "0" + minute;
            }
            return hour + ":" + minute + day;

        } else {
            int month = t.month;
            getMonthAbbrev(month);
            // Time.month counts from 0, hence the +1: November 7 gives "11.7", with no zero
            // padding.
            return (month + 1) + "." + t.monthDay;
        }
    }

    public String getMonthAbbrev(int m) {
        String abbrev = "";
        switch (m + 1) {
            case 1:
                abbrev = "Jan";
                break;
            case 2:
                abbrev = "Feb";
                break;
            case 3:
                abbrev = "Mar";
                break;
            case 4:
                abbrev = "Apr";
                break;
            case 5:
                abbrev = "May";
                break;
            case 6:
                abbrev = "Jun";
                break;
            case 7:
                abbrev = "Jul";
                break;
            case 8:
                abbrev = "Aug";
                break;
            case 9:
                abbrev = "Sep";
                break;
            case 10:
                abbrev = "Oct";
                break;
            case 11:
                abbrev = "Nov";
                break;
            case 12:
                abbrev = "Dec";
                break;
        }
        return abbrev;
    }

}
