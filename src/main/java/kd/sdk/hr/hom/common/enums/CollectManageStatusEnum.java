/*
 * Collection state of a collect record, stored in hom_collect.collectstatus: waiting for the
 * candidate to submit, and finished. Each state names the form that shows the record in that
 * state.
 */
package kd.sdk.hr.hom.common.enums;

/**
 * 信息采集状态
 */
public enum CollectManageStatusEnum {

    /**
     * 待提交
     */
    SUBMIT("1", "hom_collectmanagesub"),

    /**
     * 已完成
     */
    FINISH("2", "hom_collect");

    private final String status;

    private final String pageId;

    CollectManageStatusEnum(String status, String pageId) {
        this.status = status;
        this.pageId = pageId;
    }

    public String getStatus() {
        return status;
    }

    public String getPageId() {
        return pageId;
    }

    /**
     * The state with this code, or null when the code is unknown.
     */
    public static CollectManageStatusEnum valueByStatus(String status) {
        for (CollectManageStatusEnum value : values()) {
            if (value.status.equals(status)) {
                return value;
            }
        }
        return null;
    }
}
