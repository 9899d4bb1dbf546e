// Stand-in for the platform class: the answer an HR micro-service call gives back (success flag, message, data).
package kd.hr.hbp.common.mservice;

public class HRMServiceResult {
    private boolean success;
    private String message;
    private Object data;

    public HRMServiceResult() {
    }

    public static HRMServiceResult success() {
        HRMServiceResult result = new HRMServiceResult();
        result.setSuccess(true);
        return result;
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

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
