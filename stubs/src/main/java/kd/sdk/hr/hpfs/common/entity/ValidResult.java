// Stand-in for the platform class: the outcome of checking one record (tip type, message, passed or not).
package kd.sdk.hr.hpfs.common.entity;

import java.io.Serializable;

public class ValidResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String tipType;
    private String message;
    private boolean success;

    public ValidResult(Long id, String tipType, String message, boolean success) {
        this.id = id;
        this.tipType = tipType;
        this.message = message;
        this.success = success;
    }

    public Long getId() {
        return id;
    }

    public String getTipType() {
        return tipType;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "ValidResult{id=" + id + ", tipType=" + tipType + ", message=" + message + ", success=" + success + "}";
    }
}
