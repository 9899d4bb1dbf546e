// Stand-in for the platform enum: whether person data hangs on the employee or on an assignment.
package kd.sdk.hr.hrpi.common.enums;

public enum EmployeeModelConfigTypeEnum {
    EMPLOYEE_ATTACH_MODEL("1"),
    ASSIGNMENT_ATTACH_MODEL("2");

    private final String code;

    EmployeeModelConfigTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
