/*
 * Ids of the three address types (hbss_addresstype) a candidate's addresses are filed under:
 * communication address, living address and household-registration address.
 */
package kd.hr.hom.common.constant;

/**
 * 候选人常量
 */
public class HcfCandidateConstants {

    /**
     * 地址类型-通讯地址
     */
    public static final Long ADDRESSTYPE_CN_COMMUID = 1010L;

    /**
     * 地址类型-居住地址
     */
    public static final Long ADDRESSTYPE_CN_PERSONID = 1020L;

    /**
     * 地址类型-户籍地址
     */
    public static final Long ADDRESSTYPE_CN_HUKOUID = 1030L;

    private HcfCandidateConstants() {
    }
}
