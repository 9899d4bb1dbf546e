// Stand-in for the platform class: string helpers.
package kd.hr.hbp.common.util;

import org.apache.commons.lang3.StringUtils;

public class HRStringUtils {
    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return StringUtils.isNotEmpty(s);
    }

    public static boolean isBlank(String s) {
        return StringUtils.isBlank(s);
    }

    public static boolean isNotBlank(String s) {
        return StringUtils.isNotBlank(s);
    }

    public static boolean equals(String a, String b) {
        return StringUtils.equals(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return StringUtils.equalsIgnoreCase(a, b);
    }

    public static String trim(String s) {
        return StringUtils.trim(s);
    }

    public static String substringBeforeLast(String s, String separator) {
        return StringUtils.substringBeforeLast(s, separator);
    }

    /** Replaces each {} with the next argument. */
    public static String format(String pattern, Object... args) {
        StringBuilder out = new StringBuilder(pattern);
        for (Object arg : args) {
            int at = out.indexOf("{}");
            if (at < 0) {
                break;
            }
            out.replace(at, at + 2, String.valueOf(arg));
        }
        return out.toString();
    }
}
