// Stand-in for the platform class: data locks per record, entity and mutex group, held in memory for one run.
package kd.bos.mutex;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.operate.MutexHelper;
import kd.bos.mutex.impl.MutexLockInfo;
import kd.bos.orm.query.QFilter;
import standin.Store;

/**
 * A lock is kept under entity, record id and mutex group, with the user who holds it. A user may take
 * again a lock he already holds, unless the request is strict; a lock held by another user is refused.
 * Only the holder can release a lock. Locks already held when the run starts are records of the entity
 * "standin_datamutex": {"entitykey": ..., "dataobjid": "5", "groupid": "default" (may be left out), "user": "20",
 * "operation": ...}; a release by their holder deletes the record.
 */
public class DataMutex {
    private static final String LOCKS = "DataMutex";
    private static final String BEFORE = "standin_datamutex";

    public static DataMutex create() {
        return new DataMutex();
    }

    /** Takes the lock that info names; on refusal the reason is appended to errMsg (when given). */
    public boolean require(MutexLockInfo info, StringBuilder errMsg) {
        String holder = info.getUserId() == null ? holder() : info.getUserId();
        String key = key(info.getEntityKey(), info.getDataObjId(), info.getGroupId());
        Map<Object, Object> locks = Store.scratch(LOCKS);
        synchronized (locks) {
            @SuppressWarnings("unchecked")
            Map<String, String> held = locks.containsKey(key) ? (Map<String, String>) locks.get(key)
                    : heldBefore(info.getEntityKey(), info.getDataObjId(), info.getGroupId());
            if (held != null && (info.isStrict() || !holder.equals(held.get("user")))) {
                if (errMsg != null) {
                    errMsg.append(String.format("The data %s of %s is locked by user %s (operation %s).",
                            info.getDataObjId(), info.getEntityKey(), held.get("user"), held.get("operation")));
                }
                return false;
            }
            Map<String, String> lock = new LinkedHashMap<>();
            lock.put("user", holder);
            lock.put("operation", info.getOperationKey());
            locks.put(key, lock);
            return true;
        }
    }

    public boolean release(String dataObjId, String entityKey, String operationKey) {
        String key = key(entityKey, dataObjId, MutexHelper.getMutexGroupId(entityKey, operationKey));
        Map<Object, Object> locks = Store.scratch(LOCKS);
        synchronized (locks) {
            @SuppressWarnings("unchecked")
            Map<String, String> held = (Map<String, String>) locks.get(key);
            if (held == null) {
                DynamicObject before = recordBefore(entityKey, dataObjId, MutexHelper.getMutexGroupId(entityKey, operationKey));
                if (before == null || !holder().equals(before.getString("user"))) {
                    return false;
                }
                Store.delete(BEFORE, new QFilter("id", "=", before.getPkValue()));
                return true;
            }
            if (!holder().equals(held.get("user"))) {
                return false;
            }
            locks.remove(key);
            return true;
        }
    }

    /** Each map names dataObjId, entityKey, operationKey, groupId and isStrict; the answer is keyed by dataObjId. */
    public Map<String, Boolean> batchrequire(List<Map<String, Object>> dataList) {
        Map<String, Boolean> result = new LinkedHashMap<>();
        for (Map<String, Object> data : dataList) {
            String dataObjId = String.valueOf(data.get("dataObjId"));
            String entityKey = (String) data.get("entityKey");
            String operationKey = (String) data.get("operationKey");
            Object groupId = data.get("groupId");
            MutexLockInfo info = new MutexLockInfo(dataObjId, null, null, entityKey, operationKey,
                    Boolean.TRUE.equals(data.get("isStrict")),
                    groupId == null ? MutexHelper.getMutexGroupId(entityKey, operationKey) : groupId.toString());
            result.put(dataObjId, require(info, null));
        }
        return result;
    }

    public Map<String, Boolean> batchRelease(List<Map<String, Object>> dataList) {
        Map<String, Boolean> result = new LinkedHashMap<>();
        for (Map<String, Object> data : dataList) {
            String dataObjId = String.valueOf(data.get("dataObjId"));
            result.put(dataObjId, release(dataObjId, (String) data.get("entityKey"), (String) data.get("operationKey")));
        }
        return result;
    }

    /** The lock of a standin_datamutex record, as user and operation, or null. */
    private static Map<String, String> heldBefore(String entityKey, String dataObjId, String groupId) {
        DynamicObject record = recordBefore(entityKey, dataObjId, groupId);
        if (record == null) {
            return null;
        }
        Map<String, String> lock = new LinkedHashMap<>();
        lock.put("user", record.getString("user"));
        lock.put("operation", record.getString("operation"));
        return lock;
    }

    private static DynamicObject recordBefore(String entityKey, String dataObjId, String groupId) {
        for (DynamicObject record : Store.query(BEFORE, new QFilter("entitykey", "=", entityKey))) {
            String group = record.getString("groupid");
            if (String.valueOf(dataObjId).equals(record.getString("dataobjid"))
                    && (group == null || group.isEmpty() ? "default" : group).equals(groupId)) {
                return record;
            }
        }
        return null;
    }

    private static String key(String entityKey, String dataObjId, String groupId) {
        return entityKey + "/" + dataObjId + "/" + groupId;
    }

    private static String holder() {
        return String.valueOf(RequestContext.get().getCurrUserId());
    }
}
