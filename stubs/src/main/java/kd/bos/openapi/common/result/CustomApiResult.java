// Stand-in for the platform class: an open API answer with status flag, error code, message and data.
package kd.bos.openapi.common.result;

import standin.Json;

public class CustomApiResult<T> {
    private boolean status;
    private String errorCode;
    private String message;
    private T data;

    public CustomApiResult() {
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    /** Data given in a run as JSON gets the run file's conversions ($record, $entity, whole numbers as Long). */
    @SuppressWarnings("unchecked")
    public void setData(T data) {
        this.data = (T) Json.toJava(data, Object.class);
    }

    @Override
    public String toString() {
        return "CustomApiResult{status=" + status + ", errorCode=" + errorCode + ", message=" + message + ", data=" + data + "}";
    }
}
