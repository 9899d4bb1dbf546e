// Stand-in for the platform class: runs an operation on records (see OperationServiceImpl).
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.service.operation.OperationServiceImpl;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String operation, String entity, DynamicObject[] records, OperateOption option) {
        return new OperationServiceImpl().localInvokeOperation(operation, entity, records, option);
    }
}
