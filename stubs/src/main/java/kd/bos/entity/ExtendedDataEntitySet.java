// Stand-in for the platform class: the records of a conversion, by entity key.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntitySet {
    private final Map<String, ExtendedDataEntity[]> entities = new LinkedHashMap<>();

    /** Records per entity key (the target bill's entity name), each wrapped in order. */
    public ExtendedDataEntitySet(Map<String, List<DynamicObject>> records) {
        records.forEach((key, rows) -> entities.put(key,
                rows.stream().map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new)));
    }

    /** The records kept under the key, or an empty array. */
    public ExtendedDataEntity[] FindByEntityKey(String entityKey) {
        ExtendedDataEntity[] found = entities.get(entityKey);
        return found == null ? new ExtendedDataEntity[0] : found;
    }

    /** All wrapped records by entity key (read back after the plug-in ran). */
    public Map<String, ExtendedDataEntity[]> getEntities() {
        return entities;
    }
}
