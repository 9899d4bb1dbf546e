// Stand-in for the platform class: the outcome of an operation (success flag, message, success pk ids, errors);
// a new one is successful until the operation marks it failed.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperationResult {
    private boolean success = true;
    private String message;
    private List<Object> successPkIds = new ArrayList<>();
    private List<IOperateInfo> allErrorOrValidateInfo = new ArrayList<>();
    private Map<String, String> customData = new HashMap<>();

    public OperationResult() {
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    /** Whole-number ids are kept as Long, as the platform's ids are. */
    public void setSuccessPkIds(List<Object> successPkIds) {
        this.successPkIds = new ArrayList<>();
        if (successPkIds != null) {
            successPkIds.forEach(id -> this.successPkIds.add(id instanceof Integer ? (Object) ((Integer) id).longValue() : id));
        }
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return allErrorOrValidateInfo;
    }

    public Map<String, String> getCustomData() {
        return customData;
    }

    @Override
    public String toString() {
        return "OperationResult{success=" + success + ", message=" + message + ", successPkIds=" + successPkIds
                + ", errors=" + allErrorOrValidateInfo.size() + "}";
    }
}
