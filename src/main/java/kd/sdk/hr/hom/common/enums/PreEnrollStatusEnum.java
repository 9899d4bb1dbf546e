/*
 * Reservation state of an onboarding bill, stored in its preenrollstatus field: waiting for a
 * reservation, reservation waiting for confirmation, reserved.
 */
package kd.sdk.hr.hom.common.enums;

/**
 * 预约状态
 */
public enum PreEnrollStatusEnum {

    /**
     * 待预约
     */
    WAIT_RESERVATION("1"),

    /**
     * 待确认预约
     */
    WAIT_CONFIRM_RESERVATION("2"),

    /**
     * 已预约
     */
    HAS_RESERVATION("3");

    private final String value;

    PreEnrollStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
