// Stand-in for the platform class: ids of the position-type base data.
package kd.sdk.hr.hpfs.common.constants;

public class PosTypeConstants {
    /** Id of the full-time employment position type (a fixed base-data id; runs that need the record use this id). */
    public static final Long FULL_TIME_EMPLOYMENT_CATEGORY = 1010L;
}
