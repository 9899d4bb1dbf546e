/*
 * Ids of the info groups whose AI certificate logs are built once per bill: the credential group,
 * the prior-work group and the bank-card group. A log stores the id of its info group, so a
 * group id found among the stored logs means that group was already recognized.
 */
package kd.hr.hom.common.constant;

/**
 * 信息组常量
 */
public class CollectConfigConstant {

    /**
     * 证件信息组
     */
    public static final Long GROUP_ID_CANCRE = 2001L;

    /**
     * 工作经历信息组
     */
    public static final Long GROUP_ID_CANPREWORK = 2002L;

    /**
     * 银行卡信息组
     */
    public static final Long GROUP_ID_CANBANKCARD = 2003L;

    private CollectConfigConstant() {
    }
}
