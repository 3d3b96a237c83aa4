package com.syrevel.valroto.utils;

import android.support.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {
    public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public static final SimpleDateFormat serverFormatter = new LocalTimeFormatter(SERVER_DATE_FORMAT, Locale.US);

    public static Date getDateForTimestamp(@NonNull String dateString) {
        // A trailing "Z" marks UTC: it is removed so the string matches the pattern, and the rest
        // is read in UTC. Any other string is read as time in the device's default zone.
        SimpleDateFormat formatter = serverFormatter;
        if (dateString.endsWith("Z")) {
            formatter = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        dateString = dateString.replace("Z", "");
        try {
            return formatter.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A string that fails to parse gives the current time instead of null.
        return new Date();
    }

    public static String getTimestampForDate(@NonNull Date date) {
        return serverFormatter.format(date);
    }

    public static String generateCurrentTimeStamp() {
        return serverFormatter.format(new Date());
    }

    /**
     * Parses and formats in the device's default time zone, and writes no zone suffix.
     */
    private static class LocalTimeFormatter extends SimpleDateFormat {

        public LocalTimeFormatter(String format, Locale locale) {
            super(format, locale);
            setTimeZone(TimeZone.getDefault());
        }
    }
}
