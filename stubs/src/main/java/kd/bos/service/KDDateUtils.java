// Stand-in for the platform class: date helpers.
package kd.bos.service;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public class KDDateUtils {
    /** Today at 00:00:00.000. */
    public static Date today() {
        return DateUtils.truncate(new Date(), Calendar.DAY_OF_MONTH);
    }
}
