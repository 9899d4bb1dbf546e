/*
 * Task state of an activity instance, stored in its taskstatus field: to assign, processing,
 * rejected, completed, terminated.
 */
package kd.sdk.hr.hom.common.enums;

/**
 * 活动任务状态
 */
public enum ActivityStatusEnum {

    /**
     * 待指派
     */
    TOASSIGN("1"),

    /**
     * 处理中
     */
    PROCESSING("2"),

    /**
     * 已驳回
     */
    REJECTED("3"),

    /**
     * 已完成
     */
    COMPLETED("4"),

    /**
     * 已终止
     */
    TERMINATED("5");

    private final String value;

    ActivityStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The state with this code, or null when the code is unknown.
     */
    public static ActivityStatusEnum getActivityStatusEnum(String value) {
        for (ActivityStatusEnum status : values()) {
            if (status.value.equals(value)) {
                return status;
            }
        }
        return null;
    }
}
