// Stand-in for the platform class: the staffing service's reply: success flag, data and error messages.
package kd.hr.hbp.common.model.org.staff;

import java.io.Serializable;
import java.util.List;

public class StaffResponse<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean success;
    private T data;
    private List<String> errorMsg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public List<String> getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(List<String> errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return "StaffResponse{"
                + "success=" + success
                + ", data=" + data
                + ", errorMsg=" + errorMsg
                + "}";
    }
}
