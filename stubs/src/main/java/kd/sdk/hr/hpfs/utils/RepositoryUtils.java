// Stand-in for the platform class: plain reads and writes of records in the store.
package kd.sdk.hr.hpfs.utils;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class RepositoryUtils {
    /** Whole records whatever the select list says. */
    public static DynamicObject[] queryDynamicObjects(String entity, String selectProperties, QFilter[] filters) {
        return Store.query(entity, filters == null ? new QFilter[0] : filters).toArray(new DynamicObject[0]);
    }

    /** The first matching record, or null. */
    public static DynamicObject queryDynamicObject(String entity, String selectProperties, QFilter[] filters) {
        List<DynamicObject> rows = Store.query(entity, filters == null ? new QFilter[0] : filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static void saveDynamicObjects(String entity, List<DynamicObject> records) {
        for (DynamicObject record : records) {
            Store.save(entity, record);
        }
    }
}
