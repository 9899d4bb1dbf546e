// Stand-in for the platform class: hands out new record ids.
package kd.bos.orm;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    /**
     * Ignores selectProperties and returns whole records; the platform loads only the selected
     * properties.
     */
    public DynamicObjectCollection query(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        return new DynamicObjectCollection(Store.type(entityName), null, Store.sort(Store.query(entityName, filters), orderBy));
    }

    public long genLongId(String entityName) {
        return Store.newId();
    }

    public long genLongId(IDataEntityType type) {
        return Store.newId();
    }
}
