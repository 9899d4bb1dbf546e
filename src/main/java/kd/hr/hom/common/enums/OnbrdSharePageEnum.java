/*
 * Shared onboarding pages that show activity buttons: approval, collection, collaboration,
 * check-in and invitation. Each page has a number, the activity number a caller passes; the
 * number is the lower-case form of the constant name, and the lookup ignores case.
 */
package kd.hr.hom.common.enums;

/**
 * 入职共享页面
 */
public enum OnbrdSharePageEnum {

    /**
     * 资料审核
     */
    HOM_ONBRDAPPROVE("hom_onbrdapprove"),

    /**
     * 信息采集
     */
    HOM_ONBRDCOLLECT("hom_onbrdcollect"),

    /**
     * 协作活动
     */
    HOM_ONBRDCOLLABORATE("hom_onbrdcollaborate"),

    /**
     * 入职报到
     */
    HOM_ONBRDCHECKIN("hom_onbrdcheckin"),

    /**
     * 入职邀约
     */
    HOM_ONBRDINVITEALL("hom_onbrdinviteall");

    private final String number;

    OnbrdSharePageEnum(String number) {
        this.number = number;
    }

    /**
     * The page whose number equals activityNumber, ignoring case; null when none does.
     */
    public static OnbrdSharePageEnum getOnbrdSharePageEnum(String activityNumber) {
        for (OnbrdSharePageEnum page : values()) {
            if (page.number.equalsIgnoreCase(activityNumber)) {
                return page;
            }
        }
        return null;
    }
}
