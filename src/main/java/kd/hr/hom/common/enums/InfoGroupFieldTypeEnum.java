/*
 * Types of an info-group field, kept as digit strings because the field type is stored as an int
 * (callers use Integer.parseInt). Text, image, attachment, and entry.
 */
package kd.hr.hom.common.enums;

/**
 * 信息组字段类型
 */
public enum InfoGroupFieldTypeEnum {

    /**
     * 文本
     */
    TEXT("1"),

    /**
     * 图片
     */
    IMAGE("2"),

    /**
     * 附件
     */
    ATTACH("3"),

    /**
     * 分录
     */
    ENTRY("4");

    private final String fieldType;

    InfoGroupFieldTypeEnum(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getFieldType() {
        return fieldType;
    }
}
