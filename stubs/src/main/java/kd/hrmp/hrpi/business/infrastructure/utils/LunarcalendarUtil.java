// Stand-in for the platform class: Chinese lunar calendar conversion (through ICU4J's ChineseCalendar).
package kd.hrmp.hrpi.business.infrastructure.utils;

import java.util.Date;

import com.ibm.icu.util.ChineseCalendar;

public class LunarcalendarUtil {
    /** Years between the start of the Chinese calendar's first sixty-year cycle and year 0 of the Gregorian numbering. */
    private static final int CYCLE_EPOCH_OFFSET = 2637;

    /**
     * The lunar date of a Gregorian birthday as "yyyy-MM-dd" (lunar year numbered like the Gregorian year it
     * starts in, lunar month, lunar day; a leap month carries its month's number). Null for null.
     */
    public static String getLunarcalendarBirthday(Date birthday) {
        if (birthday == null) {
            return null;
        }
        ChineseCalendar calendar = new ChineseCalendar(birthday);
        int year = (calendar.get(ChineseCalendar.ERA) - 1) * 60 + calendar.get(ChineseCalendar.YEAR) - CYCLE_EPOCH_OFFSET;
        int month = calendar.get(ChineseCalendar.MONTH) + 1;
        int day = calendar.get(ChineseCalendar.DAY_OF_MONTH);
        return String.format("%04d-%02d-%02d", year, month, day);
    }
}
