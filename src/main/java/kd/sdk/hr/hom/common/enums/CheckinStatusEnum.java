/*
 * Check-in state of an onboarding bill, stored in its checkinstatus field; a blank " " means the
 * bill has no check-in state. toString() returns the stored code, because callers store the code
 * through it.
 */
package kd.sdk.hr.hom.common.enums;

/**
 * 报到状态
 */
public enum CheckinStatusEnum {

    /**
     * 待报到
     */
    WAIT_CHECKIN("1"),

    /**
     * 待确认报到
     */
    CHECKIN_WAIT_CONFIRM("2"),

    /**
     * 已报到
     */
    HAS_CHECKIN("3"),

    /**
     * 报到异常
     */
    CHECKIN_EXCEPTION("4");

    private final String value;

    CheckinStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The state with this code, or null when the code is unknown.
     */
    public static CheckinStatusEnum getEnumByValue(String value) {
        for (CheckinStatusEnum status : values()) {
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
