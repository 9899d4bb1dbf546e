// Stand-in for the platform class: saves records under their own entity in the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] records) {
        for (DynamicObject record : records) {
            Store.save(record);
        }
        return records;
    }
}
