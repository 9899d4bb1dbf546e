// Stand-in for the platform class: string helpers.
package kd.bos.dataentity.utils;

import java.util.regex.Pattern;

public class StringUtils {
    private static final Pattern EMAIL = Pattern.compile("^[\\w!#$%&'*+/=?^`{|}~-]+(\\.[\\w!#$%&'*+/=?^`{|}~-]+)*"
            + "@[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)+$");

    public static boolean isEmpty(String s) {
        return org.apache.commons.lang3.StringUtils.isEmpty(s);
    }

    /** Null, or a value whose text is empty or white space. */
    public static boolean isBlank(Object value) {
        return value == null || org.apache.commons.lang3.StringUtils.isBlank(value.toString());
    }

    public static boolean isNotBlank(Object value) {
        return !isBlank(value);
    }

    public static boolean equals(String a, String b) {
        return org.apache.commons.lang3.StringUtils.equals(a, b);
    }

    public static String left(String s, int len) {
        return org.apache.commons.lang3.StringUtils.left(s, len);
    }

    /** Whether the text is an e-mail address: local part, "@", and a domain of at least two labels. */
    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }
}
