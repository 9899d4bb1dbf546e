// Stand-in for the platform class: copies records and turns them into maps.
package kd.hr.hbp.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import standin.Store;

public class HRDynamicObjectUtils {
    /** Copies every value but the id from source to target; entry rows are copied without their ids. */
    public static void copy(DynamicObject source, DynamicObject target) {
        source.values().forEach((name, value) -> {
            if ("id".equals(name)) {
                return;
            }
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(name);
                rows.clear();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    DynamicObject copy = Store.copy(row);
                    copy.values().remove("id");
                    rows.add(copy);
                }
            } else {
                target.set(name, value instanceof DynamicObject ? Store.copy((DynamicObject) value) : value);
            }
        });
    }

    public static Map<String, Object> convertDynamicObjectToMap(DynamicObject record) {
        return new LinkedHashMap<>(record.values());
    }
}
