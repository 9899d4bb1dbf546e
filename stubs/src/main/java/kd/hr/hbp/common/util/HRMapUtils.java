// Stand-in for the platform class: emptiness of maps.
package kd.hr.hbp.common.util;

import java.util.Map;

public class HRMapUtils {
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
