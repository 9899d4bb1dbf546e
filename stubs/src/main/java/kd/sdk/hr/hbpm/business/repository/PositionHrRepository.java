// Stand-in for the platform class: reads position versions from the store.
package kd.sdk.hr.hbpm.business.repository;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

/** Entity hbpm_positionhr: one record per version of a position (id, boid, ...). */
public class PositionHrRepository {
    public static final String ENTITY = "hbpm_positionhr";

    private static final PositionHrRepository INSTANCE = new PositionHrRepository();

    public static PositionHrRepository getInstance() {
        return INSTANCE;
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
