/*
 * Enrolment state of an onboarding bill, stored in its enrollstatus field: waiting to start,
 * waiting to onboard, onboarded, broken up. Bills in the first two states can still be broken up.
 * toString() returns the stored code, because many callers store and compare the code through it.
 */
package kd.sdk.hr.hom.common.enums;

/**
 * 入职状态
 */
public enum OnbrdStatusEnum {

    /**
     * 待启动
     */
    WAIT_START("1"),

    /**
     * 待入职
     */
    WAIT_ONBRD("2"),

    /**
     * 已入职
     */
    HAS_ONBRD("3"),

    /**
     * 已终止
     */
    BREAK_UP("4");

    private final String value;

    OnbrdStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The state with this code, or null when the code is unknown.
     */
    public static OnbrdStatusEnum getOnbrdStatusEnumByValue(String value) {
        for (OnbrdStatusEnum status : values()) {
            if (status.value.equals(value)) {
                return status;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return value;
    }
}
