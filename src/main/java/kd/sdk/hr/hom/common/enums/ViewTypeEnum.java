/*
 * View type of an onboarding bill, stored in its viewtype field: a routine onboarding, or the
 * re-hire of a former employee ("2", whose service age carries over from the earlier file).
 */
package kd.sdk.hr.hom.common.enums;

/**
 * 入职类型视图
 */
public enum ViewTypeEnum {

    /**
     * 常规入职
     */
    ROUTINE("1"),

    /**
     * 再入职
     */
    AGAIN("2");

    private final String code;

    ViewTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
