// Stand-in for the platform class: common filters.
package kd.sdk.hr.hrpi.common.utils;

import kd.bos.orm.query.QFilter;

public class QFilterUtil {
    /** Records that are enabled (enable = "1"). */
    public static QFilter getEnable() {
        return new QFilter("enable", "=", "1");
    }
}
