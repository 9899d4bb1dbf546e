/*
 * Ids of the fixed base-data records of other HR applications that the module compares with or
 * loads by id: a college, credential types, education certificate types, a nationality, an
 * onboarding type, the two sexes and a business type. The suffix of each name is the number of
 * the record; the id of each record is that number. Every id is a boxed Long, because callers use
 * longValue(), equals() and Long-valued maps.
 */
package kd.hr.hom.common.constant;

/**
 * 基础资料内码常量
 */
public class BaseDataIdConstants {

    /**
     * 院校-其他学校: a graduate school with this id means the free-text school record is used
     */
    public static final Long HBSS_COLLEGE_OTHER_SCHOOL = 9999L;

    /**
     * 证件类型-居民身份证 (the type with portrait and emblem sides)
     */
    public static final Long HBSS_CREDENTIALSTYPE_1010 = 1010L;

    /**
     * 证件类型-1020
     */
    public static final Long HBSS_CREDENTIALSTYPE_1020 = 1020L;

    /**
     * 学历证书类型-毕业证书
     */
    public static final Long HBSS_EDUCERTTYPE_1010 = 1010L;

    /**
     * 学历证书类型-学位证书
     */
    public static final Long HBSS_EDUCERTTYPE_1020 = 1020L;

    /**
     * 学历证书类型-1030
     */
    public static final Long HBSS_EDUCERTTYPE_1030 = 1030L;

    /**
     * 学历证书类型-1040
     */
    public static final Long HBSS_EDUCERTTYPE_1040 = 1040L;

    /**
     * 学历证书类型-1050
     */
    public static final Long HBSS_EDUCERTTYPE_1050 = 1050L;

    /**
     * 国籍-中国
     */
    public static final Long HBSS_NATIONALITY_1010 = 1010L;

    /**
     * 入职类型-1010
     */
    public static final Long HBSS_ONBOARDTYPE_1010 = 1010L;

    /**
     * 性别-男
     */
    public static final Long HBSS_SEX_1010 = 1010L;

    /**
     * 性别-女
     */
    public static final Long HBSS_SEX_1020 = 1020L;

    /**
     * 业务类型-1010
     */
    public static final Long HRCS_BUSSINESSTYPE_1010 = 1010L;

    private BaseDataIdConstants() {
    }
}
