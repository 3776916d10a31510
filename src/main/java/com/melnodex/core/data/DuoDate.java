/*
 * Wraps a Calendar in the default time zone that starts at now or at a parsed date, moves forward
 * by seconds, and prints as a date.
 */
package com.melnodex.core.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A point in time read from and written as a "yyyy-MM-dd" date, e.g. a VIP expiry date.
 */
public class DuoDate {

    private static final String FORMAT = "yyyy-MM-dd";

    private final Calendar calendar = Calendar.getInstance();

    /**
     * Now.
     */
    public DuoDate() {
    }

    /**
     * Reads the leading "yyyy-MM-dd" of date, so "2024-05-01 08:00:00" is read as 2024-05-01. A
     * text that is not a date gives now.
     */
    public DuoDate(String date) {
        try {
            calendar.setTime(new SimpleDateFormat(FORMAT, Locale.US).parse(date));
        } catch (ParseException e) {
        }
    }

    /**
     * By calendar day: negative before today, 0 today, positive after today.
     */
    public int compareToToday() {
        Calendar today = Calendar.getInstance();
        // Days are packed as year*10000 + month*100 + day, e.g. 2024-05-01 gives 20240401 because
        // MONTH counts from 0; the packing keeps order, so comparing the numbers compares the
        // days.
        return Integer.compare(dayNumber(calendar), dayNumber(today));
    }

    /**
     * Moves this date forward by seconds * n seconds, e.g. increase(86400, 3) adds three days, and
     * returns it.
     */
    public DuoDate increase(int seconds, int n) {
        // The 1000L makes the product a long: 86400 * 1000 * 30 is 2,592,000,000 ms, past the int
        // range, and is still computed correctly here.
        calendar.setTimeInMillis(calendar.getTimeInMillis() + seconds * 1000L * n);
        return this;
    }

    public String toDateString() {
        return new SimpleDateFormat(FORMAT, Locale.US).format(calendar.getTime());
    }

    private static int dayNumber(Calendar c) {
        return c.get(Calendar.YEAR) * 10000 + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }
}
