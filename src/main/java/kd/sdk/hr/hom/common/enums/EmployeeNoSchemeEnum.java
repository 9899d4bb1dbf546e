/*
 * Employee-number scheme of a re-hired person, stored in employeenoscheme as the number the
 * re-hire rule returns: keep the former employee number, or take a new one.
 */
package kd.sdk.hr.hom.common.enums;

/**
 * 工号方案
 */
public enum EmployeeNoSchemeEnum {

    /**
     * 继承原工号
     */
    OLD_EMPLOYEE_NO("1"),

    /**
     * 启用新工号
     */
    NEW_EMPLOYEE_NO("2");

    private final String value;

    EmployeeNoSchemeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
