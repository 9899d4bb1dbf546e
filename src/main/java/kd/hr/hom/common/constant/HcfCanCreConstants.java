/*
 * Ids of credential types used by the candidate credential pages: the ID card, and the nine types
 * that have their own card background images. The number in each name is the number of the
 * credential type, and the id of each type is that number, so the ID-card id equals
 * BaseDataIdConstants.HBSS_CREDENTIALSTYPE_1010. The nine image ids are distinct, as the image map
 * keyed by them requires.
 */
package kd.hr.hom.common.constant;

/**
 * 候选人证件常量
 */
public class HcfCanCreConstants {

    /**
     * 证件类型-居民身份证
     */
    public static final Long CREDENTIALSTYPE_ID_IDCARD = 1010L;

    public static final Long NUMBER_1030_S_ID = 1030L;

    public static final Long NUMBER_1040_S_ID = 1040L;

    public static final Long NUMBER_1080_S_ID = 1080L;

    public static final Long NUMBER_1090_S_ID = 1090L;

    public static final Long NUMBER_1100_S_ID = 1100L;

    public static final Long NUMBER_1110_S_ID = 1110L;

    public static final Long NUMBER_1120_S_ID = 1120L;

    public static final Long NUMBER_1130_S_ID = 1130L;

    public static final Long NUMBER_1140_S_ID = 1140L;

    private HcfCanCreConstants() {
    }
}
