// Stand-in for the platform enum: how the time-sliced records of an entity follow each other.
package kd.hr.hbp.common.constants.timeline;

public enum TimelineModelTypeEnum {
    /** Gaps allowed, records may overlap. */
    INTERRUPTION_OVERLAP("interruption_overlap"),
    /** Gaps allowed, records may not overlap. */
    INTERRUPTION_NOOVERLAP("interruption_nooverlap");

    private final String type;

    TimelineModelTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
