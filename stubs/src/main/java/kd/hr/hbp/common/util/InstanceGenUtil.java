// Stand-in for the platform class: one instance per class.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.TypesContainer;

public class InstanceGenUtil {
    @SuppressWarnings("unchecked")
    public static <T> T getSingletonInstance(Class<T> type) {
        return (T) TypesContainer.getOrRegisterSingletonInstance(type.getName());
    }
}
