/*
 * Send state of an invitation, stored in the sendstatus field of hom_invitesendbill.
 */
package kd.hr.hom.common.enums;

/**
 * 邀约发送状态
 */
public enum SendStatusEnum {

    /**
     * 待发送
     */
    WAIT_SEND("1"),

    /**
     * 已发送
     */
    HAS_SEND("2");

    private final String value;

    SendStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
