/*
 * Acceptance state of a collect record, stored in hom_collect.acceptstatus. Only the pass state
 * is named here; the other codes of that field are written as literals: "10" in progress, "30"
 * failed, "40" after a break-up.
 */
package kd.hr.hom.common.enums;

/**
 * 资料验收状态
 */
public enum AcceptManageEnum {

    /**
     * 验收通过
     */
    ACCEPTMANAGEPASS("20");

    private final String status;

    AcceptManageEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
