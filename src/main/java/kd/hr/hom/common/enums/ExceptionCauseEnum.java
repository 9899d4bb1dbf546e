/*
 * Causes of a check-in exception, stored in the exceptioncause field of the onboarding bill; a
 * blank " " means no cause.
 */
package kd.hr.hom.common.enums;

/**
 * 报到异常原因
 */
public enum ExceptionCauseEnum {

    /**
     * 超期未报到
     */
    NO_CHECKIN("1"),

    /**
     * 资料审核未完成
     */
    NO_COMPLETE_AUDIT("2"),

    /**
     * 超编
     */
    OUTOF_STAFFUSE("3");

    private final String number;

    ExceptionCauseEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
