/*
 * Ways an onboarding bill is created, passed to the initialisation service as initType: a new
 * bill by import, or a new bill by the open API. Former-employee detection and bill numbering
 * run only for these two.
 */
package kd.hr.hom.common.enums;

/**
 * 初始化类型
 */
public enum InitTypeEnum {

    /**
     * 新增-导入
     */
    ONBRD_NEW_IMPORT("onbrd_new_import"),

    /**
     * 新增-OpenAPI
     */
    ONBRD_NEW_OPENAPI("onbrd_new_openapi");

    private final String value;

    InitTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
