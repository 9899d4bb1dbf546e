// Stand-in for the platform class: reads a long from a form's custom parameter.
package kd.hr.hbp.common.util;

public class HRJSONUtils {
    public static long getLongValOfCustomParam(Object value) {
        if (value == null || value.toString().trim().isEmpty()) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
    }
}
