// Stand-in for the platform class: an HR service answer with code ("200" when fine), success flag, error message and data.
package kd.hr.hbp.common.api;

import standin.Json;

public class HrApiResponse<T> {
    private String code;
    private boolean success;
    private String errorMessage;
    private T data;

    public HrApiResponse() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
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
        return "HrApiResponse{code=" + code + ", success=" + success + ", errorMessage=" + errorMessage + ", data=" + data + "}";
    }
}
