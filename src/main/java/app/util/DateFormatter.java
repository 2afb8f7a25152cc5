package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats dates and millisecond times with a SimpleDateFormat pattern.
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    public static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String format3(String pattern, Date date) {
        return format(pattern, date);
    }

    public static String format2(long time, String pattern) {
        return format(pattern, new Date(time));
    }

    public static String formatTime(long time, String pattern) {
        return format(pattern, new Date(time));
    }
}
