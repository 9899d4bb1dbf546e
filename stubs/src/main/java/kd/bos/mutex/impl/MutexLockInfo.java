// Stand-in for the platform class: what a data lock request names (record, holder, entity, operation, group).
package kd.bos.mutex.impl;

public class MutexLockInfo {
    private final String dataObjId;
    private final String userId;
    private final String userName;
    private final String entityKey;
    private final String operationKey;
    private final boolean isStrict;
    private final String groupId;

    /** A null userId means the user of the current request holds the lock. */
    public MutexLockInfo(String dataObjId, String userId, String userName, String entityKey, String operationKey,
            boolean isStrict, String groupId) {
        this.dataObjId = dataObjId;
        this.userId = userId;
        this.userName = userName;
        this.entityKey = entityKey;
        this.operationKey = operationKey;
        this.isStrict = isStrict;
        this.groupId = groupId;
    }

    public String getDataObjId() {
        return dataObjId;
    }

    public String getUserId() {
        return userId;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public boolean isStrict() {
        return isStrict;
    }

    public String getGroupId() {
        return groupId;
    }
}
