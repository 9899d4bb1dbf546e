/*
 * Ids of the info-group fields the collect form checks by id: the contact phone, the personal
 * e-mail and the certificate type. On the form each field is named "field" plus its id.
 */
package kd.hr.hom.common.constant;

/**
 * 信息组字段常量
 */
public class InfoGroupFieldConstants {

    /**
     * 联系电话
     */
    public static final Long CONTACT_PHONE = 3001L;

    /**
     * 个人邮箱
     */
    public static final Long CONTACT_PEREMAIL = 3002L;

    /**
     * 证件类型
     */
    public static final Long CERT_TYPE = 3003L;

    private InfoGroupFieldConstants() {
    }
}
