/*
 * Process state of an onboarding bill, stored in processstatus. A new bill starts at "1";
 * END_PROCESS marks a bill whose process has ended, after which it cannot be broken up or
 * confirmed again.
 */
package kd.hr.hom.common.enums;

/**
 * 流程状态
 */
public enum ProcessStatusEnum {

    /**
     * 结束流程
     */
    END_PROCESS("2");

    private final String value;

    ProcessStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
