/*
 * How an invitation is sent, stored in the sendmode field of hom_invitesendbill.
 */
package kd.hr.hom.common.enums;

/**
 * 发送方式
 */
public enum SendModeEnum {

    /**
     * 手动发送
     */
    MANUAL_SEND("1");

    private final String value;

    SendModeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
