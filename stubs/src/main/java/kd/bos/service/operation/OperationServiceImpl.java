// Stand-in for the platform class: runs an operation on records: "save" saves them in the store, "delete" deletes them, any other key goes to the outbox and succeeds.
package kd.bos.service.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import standin.Outbox;
import standin.Store;

public class OperationServiceImpl {
    /** Runs the operation on the stored records with these ids. */
    public OperationResult localInvokeOperation(String operation, String entity, Object[] ids, OperateOption option) {
        if ("delete".equals(operation)) {
            return delete(entity, ids);
        }
        if ("save".equals(operation)) {
            List<DynamicObject> records = new ArrayList<>();
            for (Object id : ids) {
                DynamicObject record = Store.load(entity, id);
                if (record != null) {
                    records.add(record);
                }
            }
            return save(entity, records.toArray(new DynamicObject[0]), option);
        }
        return other(operation, entity, ids);
    }

    /** Runs the operation on the given records, under the given entity. */
    public OperationResult localInvokeOperation(String operation, String entity, DynamicObject[] records, OperateOption option) {
        if ("save".equals(operation)) {
            return save(entity, records, option);
        }
        Object[] ids = new Object[records.length];
        for (int i = 0; i < records.length; i++) {
            ids[i] = records[i].getPkValue();
        }
        if ("delete".equals(operation)) {
            return delete(entity, ids);
        }
        return other(operation, entity, ids);
    }

    /** Runs the operation on the given records, each under its own entity. */
    public OperationResult localInvokeOperation(String operation, DynamicObject[] records, OperateOption option) {
        if ("save".equals(operation)) {
            return save(null, records, option);
        }
        String entity = records.length == 0 ? null : records[0].getDataEntityType().getName();
        return localInvokeOperation(operation, entity, records, option);
    }

    /**
     * No validators run in this stub, so a save always reports success, and the onlyvalidate
     * option only skips storing the records. On the platform, validation can fail the operation,
     * and the result then reports that failure.
     */
    private static OperationResult save(String entity, DynamicObject[] records, OperateOption option) {
        boolean onlyValidate = option != null && "true".equalsIgnoreCase(option.getVariableValue("onlyvalidate", "false"));
        List<Object> ids = new ArrayList<>();
        for (DynamicObject record : records) {
            if (!onlyValidate) {
                Store.save(entity == null ? record.getDataEntityType().getName() : entity, record);
            }
            ids.add(record.getPkValue());
        }
        return succeeded(ids);
    }

    private static OperationResult delete(String entity, Object[] ids) {
        List<Object> deleted = new ArrayList<>();
        for (Object id : ids) {
            if (Store.delete(entity, new QFilter("id", "=", id)) > 0) {
                deleted.add(id);
            }
        }
        return succeeded(deleted);
    }

    private static OperationResult other(String operation, String entity, Object[] ids) {
        Outbox.add("operation", "operation", operation, "entity", entity, "ids", ids);
        List<Object> done = new ArrayList<>();
        for (Object id : ids) {
            done.add(id);
        }
        return succeeded(done);
    }

    private static OperationResult succeeded(List<Object> ids) {
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        result.setSuccessPkIds(ids);
        return result;
    }
}
