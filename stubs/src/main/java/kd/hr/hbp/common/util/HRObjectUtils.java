// Stand-in for the platform class: emptiness of any value.
package kd.hr.hbp.common.util;

import org.apache.commons.lang3.ObjectUtils;

public class HRObjectUtils {
    public static boolean isEmpty(Object value) {
        return ObjectUtils.isEmpty(value);
    }
}
