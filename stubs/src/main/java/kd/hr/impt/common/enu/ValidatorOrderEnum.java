// Stand-in for the platform enum: whether an import validator runs before or after the default ones.
package kd.hr.impt.common.enu;

public enum ValidatorOrderEnum {
    BEFORE,
    AFTER
}
