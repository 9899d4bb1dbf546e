// Stand-in for the platform class: date helpers.
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public class HRDateTimeUtils {
    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static String formatDate(Date date) {
        return format(date, "yyyy-MM-dd");
    }

    public static Date parseDate(String text) throws ParseException {
        return DateUtils.parseDate(text, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyy/MM/dd");
    }

    public static Date truncateDate(Date date) {
        return date == null ? null : DateUtils.truncate(date, java.util.Calendar.DATE);
    }

    /** Whether the day of a is after the day of b. */
    public static boolean dayAfter(Date a, Date b) {
        return truncateDate(a).after(truncateDate(b));
    }

    /** Whether the day of a is before the day of b. */
    public static boolean dayBefore(Date a, Date b) {
        return truncateDate(a).before(truncateDate(b));
    }

    public static Date addDay(Date date, long days) {
        return DateUtils.addDays(date, (int) days);
    }

    public static Date addHour(Date date, long hours) {
        return DateUtils.addHours(date, (int) hours);
    }

    public static Date getSysMaxDate() {
        try {
            return parseDate("2999-12-31");
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isBeforeOrEqualNow(Date date) {
        return !date.after(new Date());
    }
}
