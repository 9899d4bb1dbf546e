/*
 * Collection state of one info group of a collect record, stored in infogroupstatus.
 */
package kd.hr.hom.common.enums;

/**
 * 信息组采集状态
 */
public enum InfoGroupStatusEnum {

    /**
     * 未完成
     */
    UN_COMPLETE("1"),

    /**
     * 已完成
     */
    COMPLETE("2"),

    /**
     * 已驳回
     */
    REJECT("3");

    private final String status;

    InfoGroupStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
