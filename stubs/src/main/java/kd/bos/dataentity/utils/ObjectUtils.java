// Stand-in for the platform class: object helpers.
package kd.bos.dataentity.utils;

public class ObjectUtils {
    /** Null, an empty text, an empty array, collection or map. */
    public static boolean isEmpty(Object object) {
        return org.apache.commons.lang3.ObjectUtils.isEmpty(object);
    }
}
