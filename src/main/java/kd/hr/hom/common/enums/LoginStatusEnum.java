/*
 * Whether the invited candidate has logged in, stored in the loginstatus field of
 * hom_invitesendbill.
 */
package kd.hr.hom.common.enums;

/**
 * 登录状态
 */
public enum LoginStatusEnum {

    /**
     * 未登录
     */
    NO_LOGIN("1"),

    /**
     * 已登录
     */
    HAS_LOGIN("2");

    private final String value;

    LoginStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
