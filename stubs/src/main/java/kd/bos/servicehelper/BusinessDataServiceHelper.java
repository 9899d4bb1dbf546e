// Stand-in for the platform class: loads records from the in-memory store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class BusinessDataServiceHelper {
    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return Store.load(entityName, pk);
    }
}
