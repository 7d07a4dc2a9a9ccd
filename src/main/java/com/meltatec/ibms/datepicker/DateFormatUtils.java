/*
 * Converts between these texts and epoch milliseconds with a new SimpleDateFormat on each call, so
 * nothing is shared between calls or threads. Round trips keep only whole minutes.
 */
package com.meltatec.ibms.datepicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Dates as "yyyy-MM-dd" or, with time, "yyyy-MM-dd HH:mm", in the default time zone.
 */
public class DateFormatUtils {

    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm";

    /**
     * Milliseconds of the text, or 0 when it does not parse.
     */
    public static long str2Long(String dateStr, boolean withTime) {
        try {
            // parse reads from the start of the text and ignores what follows, so date-and-time
            // text parsed without time gives that day's midnight; null or non-matching text gives
            // 0.
            return new SimpleDateFormat(withTime ? DATE_TIME_PATTERN : DATE_PATTERN, Locale.CHINA).parse(dateStr).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    public static String long2Str(long timestamp, boolean withTime) {
        // Without time, the hours and minutes of timestamp are dropped from the text.
        return new SimpleDateFormat(withTime ? DATE_TIME_PATTERN : DATE_PATTERN, Locale.CHINA).format(timestamp);
    }
}
