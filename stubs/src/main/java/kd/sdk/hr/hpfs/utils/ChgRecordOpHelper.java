// Stand-in for the platform class: holds the change records (hpfs_chgrecord) of the person-file operation under way.
package kd.sdk.hr.hpfs.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

/**
 * The operation's change records by id. Until the operation sets them, they are the hpfs_chgrecord records
 * of the store (read once per run); the map and its records are live, so edits by the module stay in them.
 * When the operation ends well, the records it then holds are saved as hpfs_chgrecord records.
 */
public class ChgRecordOpHelper {
    private static final String HOLDER = "hpfs.ChgRecordOpHelper";

    @SuppressWarnings("unchecked")
    public static Map<Long, DynamicObject> getChgRecords() {
        Store.scratch("operation.end").put(HOLDER, (Runnable) ChgRecordOpHelper::save);
        return (Map<Long, DynamicObject>) Store.scratch(HOLDER).computeIfAbsent("records", k -> {
            Map<Long, DynamicObject> records = new LinkedHashMap<>();
            for (DynamicObject record : Store.query("hpfs_chgrecord")) {
                records.put(record.getLong("id"), record);
            }
            return records;
        });
    }

    public static void setChgRecords(Map<Long, DynamicObject> records) {
        Store.scratch("operation.end").put(HOLDER, (Runnable) ChgRecordOpHelper::save);
        Store.scratch(HOLDER).put("records", records);
    }

    @SuppressWarnings("unchecked")
    private static void save() {
        Object records = Store.scratch(HOLDER).get("records");
        if (records != null) {
            ((Map<Long, DynamicObject>) records).values().forEach(record -> Store.save("hpfs_chgrecord", record));
        }
    }
}
