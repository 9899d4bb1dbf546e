/*
 * The onboarding activities the module handles itself, each with the id of its activity record
 * and the number of the page that shows its business bill: reservation, information collection,
 * information audit, data acceptance, invitation and check-in. Activities with other ids are not
 * in the enum and are handled generically.
 */
package kd.sdk.hr.hom.common.enums;

/**
 * 入职活动
 */
public enum ActivityNumberEnum {

    /**
     * 入职预约
     */
    APPOINTMENT(1296911737613900800L, "hom_reservationbody"),

    /**
     * 信息采集
     */
    INFOCOLLECTION(4001L, "hom_collect"),

    /**
     * 信息审核
     */
    INFOAUDIT(4002L, "hom_collect"),

    /**
     * 资料验收
     */
    DATAACCEPTANCE(4003L, "hom_collect"),

    /**
     * 入职邀约
     */
    INDUCTIONINVITATION(4004L, "hom_invitesendbill"),

    /**
     * 入职报到
     */
    CHECKININFO(1296914540574989312L, "hom_onbrdcheckinbody");

    private final Long id;

    private final String pageNumber;

    ActivityNumberEnum(Long id, String pageNumber) {
        this.id = id;
        this.pageNumber = pageNumber;
    }

    public Long getId() {
        return id;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    /**
     * The activity with this id, or null when the id is not one of them.
     */
    public static ActivityNumberEnum getEnumById(Long id) {
        for (ActivityNumberEnum activity : values()) {
            if (activity.id.equals(id)) {
                return activity;
            }
        }
        return null;
    }
}
