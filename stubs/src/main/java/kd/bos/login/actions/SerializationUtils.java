// Stand-in for the platform class: turns objects into JSON text.
package kd.bos.login.actions;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {
    public static String toJsonString(Object value) {
        return JSON.toJSONString(value);
    }
}
