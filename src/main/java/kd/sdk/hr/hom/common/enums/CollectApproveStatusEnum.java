/*
 * Audit state of a collect record, stored in hom_collect.approvestatus: approving, rejected for
 * changes, passed, failed, and remitted (no audit needed). Each state names the form that shows
 * the record, hom_collect for all of them.
 */
package kd.sdk.hr.hom.common.enums;

/**
 * 资料审核状态
 */
public enum CollectApproveStatusEnum {

    /**
     * 审核中
     */
    APPROVING("1", "hom_collect"),

    /**
     * 驳回修改
     */
    REJECT("2", "hom_collect"),

    /**
     * 审核通过
     */
    PASS("3", "hom_collect"),

    /**
     * 审核不通过
     */
    FAIL("4", "hom_collect"),

    /**
     * 免审
     */
    REMIT("5", "hom_collect");

    private final String status;

    private final String pageId;

    CollectApproveStatusEnum(String status, String pageId) {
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
    public static CollectApproveStatusEnum valueByStatus(String status) {
        for (CollectApproveStatusEnum value : values()) {
            if (value.status.equals(status)) {
                return value;
            }
        }
        return null;
    }
}
