// Stand-in for the platform class: a service answer with success flag, message and data.
package kd.bos.entity.api;

import java.util.Map;

import standin.Json;

public class ApiResult {
    private boolean success;
    private String errorCode;
    private String message;
    private Object data;

    public ApiResult() {
    }

    /** Reads the keys success, errorCode, message and data of a service's answer map. */
    public static ApiResult fromMap(Map<String, Object> map) {
        ApiResult result = new ApiResult();
        if (map == null) {
            return result;
        }
        Object success = map.get("success");
        result.setSuccess(success instanceof Boolean ? (Boolean) success : Boolean.parseBoolean(String.valueOf(success)));
        result.setErrorCode(map.get("errorCode") == null ? null : String.valueOf(map.get("errorCode")));
        result.setMessage(map.get("message") == null ? null : String.valueOf(map.get("message")));
        result.data = map.get("data");
        return result;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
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

    public Object getData() {
        return data;
    }

    /** Data given in a run as JSON gets the run file's conversions ($record, $entity, whole numbers as Long). */
    public void setData(Object data) {
        this.data = Json.toJava(data, Object.class);
    }
}
