// Stand-in for the platform class: record helpers.
package kd.bos.org.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import standin.Store;

public class DynamicObjectUtils {
    /** Copies every property of source (id included) into target; nested records and entry rows are copied. */
    public static void copy(DynamicObject source, DynamicObject target) {
        source.values().forEach((name, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(name);
                rows.clear();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(Store.copy(row));
                }
            } else {
                target.set(name, value instanceof DynamicObject ? Store.copy((DynamicObject) value) : value);
            }
        });
    }
}
