/*
 * Task switch of an activity instance, stored in its taskswitch field. Only the value "3" is
 * named; an instance with it is linked to a shared-service task.
 */
package kd.hr.hom.common.enums;

/**
 * 活动实例任务开关
 */
public enum ActivityinsTaskSwitchEnum {

    /**
     * 任务开关-3
     */
    STR_THREE("3");

    private final String value;

    ActivityinsTaskSwitchEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
