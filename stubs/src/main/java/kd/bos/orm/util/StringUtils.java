// Stand-in for the platform class: string helpers.
package kd.bos.orm.util;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return org.apache.commons.lang3.StringUtils.isEmpty(s);
    }
}
