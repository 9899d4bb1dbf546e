/*
 * Send state of the welcome letter of an invitation, stored in welcomelettersendstatus of
 * hom_invitesendbill.
 */
package kd.hr.hom.common.enums;

/**
 * 欢迎信发送状态
 */
public enum WelcomeLetterSendStatusEnum {

    /**
     * 待发送
     */
    WAIT_SEND("1"),

    /**
     * 已发送
     */
    HAS_SEND("2");

    private final String value;

    WelcomeLetterSendStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
