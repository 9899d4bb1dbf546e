// Stand-in for the platform class: an operation's error for one record (pk value, error code, message).
package kd.bos.entity.operate.result;

public class OperateErrorInfo implements IOperateInfo {
    private Object pkValue;
    private String errorCode;
    private String message;

    public OperateErrorInfo() {
    }

    public OperateErrorInfo(Object pkValue, String errorCode, String message) {
        setPkValue(pkValue);
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public Object getPkValue() {
        return pkValue;
    }

    /** Whole-number ids are kept as Long, as the platform's ids are. */
    public void setPkValue(Object pkValue) {
        this.pkValue = pkValue instanceof Integer ? (Object) ((Integer) pkValue).longValue() : pkValue;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
