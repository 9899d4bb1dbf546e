/*
 * Whether an activity scheme was matched for the bill, stored in flowworkschemestatus of its
 * activity overview.
 */
package kd.hr.hom.common.enums;

/**
 * 方案关联流程状态
 */
public enum WorkflowSchemeStatusEnum {

    /**
     * 匹配成功
     */
    MATCH_SUCCESS("1"),

    /**
     * 匹配失败
     */
    MATCH_FAIL("2");

    private final String value;

    WorkflowSchemeStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
