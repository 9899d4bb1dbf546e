/*
 * Where an onboarding bill came from, stored in its datasource field. Only bills from the
 * recruitment application (TSC) report a break-up back to it.
 */
package kd.hr.hom.common.enums;

/**
 * 入职单数据来源
 */
public enum OnbrdDataSourceEnum {

    /**
     * 招聘
     */
    TSC("TSC");

    private final String value;

    OnbrdDataSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
