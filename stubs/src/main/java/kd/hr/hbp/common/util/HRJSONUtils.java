// Stand-in for the platform class: reads a long from a form's custom parameter.
package kd.hr.hbp.common.util;

public class HRJSONUtils {
    /** The value as a Long; null when it is absent or blank. */
    public static Long getLongValOfCustomParam(Object value) {
        if (value == null || value.toString().trim().isEmpty()) {
            return null;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
    }
}
