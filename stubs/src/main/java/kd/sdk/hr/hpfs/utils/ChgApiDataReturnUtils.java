// Stand-in for the platform class: the result wrapper of the person-file change APIs.
package kd.sdk.hr.hpfs.utils;

import java.util.HashMap;
import java.util.Map;

public class ChgApiDataReturnUtils {
    /** {"success": success, "message": message, "data": data}. */
    public static Map<String, Object> formatDataReturned(Boolean success, String message, Object data) {
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", success);
        result.put("message", message);
        result.put("data", data);
        return result;
    }
}
