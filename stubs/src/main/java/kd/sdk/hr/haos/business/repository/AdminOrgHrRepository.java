// Stand-in for the platform class: reads administrative-organisation versions from the store.
package kd.sdk.hr.haos.business.repository;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

/**
 * Entity haos_adminorghr: one record per version of an organisation. Fields read: id, boid (the id of
 * the organisation's first record, which has id == boid), iscurrentversion (true/"1" on the current one).
 */
public class AdminOrgHrRepository {
    public static final String ENTITY = "haos_adminorghr";

    private static final AdminOrgHrRepository INSTANCE = new AdminOrgHrRepository();

    public static AdminOrgHrRepository getInstance() {
        return INSTANCE;
    }

    /** The current version of the organisation with this boid, or null. */
    public DynamicObject getCurVIdByBoId(long boid, String selectProperties) {
        List<DynamicObject> rows = Store.query(ENTITY, new QFilter("boid", "=", boid));
        for (DynamicObject row : rows) {
            if (row.getBoolean("iscurrentversion")) {
                return row;
            }
        }
        return null;
    }

    /** The records with these ids, by id. */
    public Map<Long, DynamicObject> getDynByIds(Collection<Long> ids) {
        Map<Long, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject row : Store.query(ENTITY, new QFilter("id", "in", ids))) {
            result.put(row.getLong("id"), row);
        }
        return result;
    }
}
