/*
 * Send state of the invitation message, stored in invitemessagesendstatus of hom_invitesendbill.
 */
package kd.hr.hom.common.enums;

/**
 * 邀约消息发送状态
 */
public enum InviteMessageSendStatusEnum {

    /**
     * 待发送
     */
    WAIT_SEND("1"),

    /**
     * 已发送
     */
    HAS_SEND("2");

    private final String value;

    InviteMessageSendStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
