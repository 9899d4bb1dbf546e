/*
 * Fixed ids used with onboarding person data: the id of the check-in activity, the activity whose
 * task status gives a bill's check-in state.
 */
package kd.hr.hom.common.constant;

/**
 * 入职人员常量
 */
public class OnbrdPersonFieldConstants {

    /**
     * 入职报到活动ID
     */
    public static final Long ACTIVITY_CHECKIN_ID = 1296914540574989312L;

    private OnbrdPersonFieldConstants() {
    }
}
