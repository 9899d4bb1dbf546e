/*
 * Bill status codes stored in the billstatus field of the onboarding bill and of the records it
 * creates. A is saved, C audited and passed, D audit not passed, E discarded.
 */
package kd.hr.hom.common.enums;

/**
 * 单据状态
 */
public enum BillStatusEnum {

    /**
     * 暂存
     */
    SAVE("A"),

    /**
     * 审核通过
     */
    AUDIT_PASS("C"),

    /**
     * 审核不通过
     */
    AUDIT_NO_PASS("D"),

    /**
     * 废弃
     */
    DISCARD("E");

    private final String code;

    BillStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
