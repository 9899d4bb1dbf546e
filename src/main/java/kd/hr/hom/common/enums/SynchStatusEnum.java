/*
 * Synchronisation state of a confirmed onboarding bill towards the person data, stored in
 * synchstatus: waiting for its effective date, synchronising, done.
 */
package kd.hr.hom.common.enums;

/**
 * 同步状态
 */
public enum SynchStatusEnum {

    /**
     * 待同步
     */
    SYNCH_WAIT("1"),

    /**
     * 同步中
     */
    SYNCH_DOING("2"),

    /**
     * 同步成功
     */
    SYNCH_SUCCESS("3");

    private final String value;

    SynchStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
