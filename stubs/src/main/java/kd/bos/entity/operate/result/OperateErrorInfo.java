// Stand-in for the platform class: an operation's error for one record (pk value, error code, message).
package kd.bos.entity.operate.result;

public class OperateErrorInfo implements IOperateInfo {
    private Object pkValue;
    private String errorCode;
    private String message;

    @Override
    public Object getPkValue() {
        return pkValue;
    }

    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
