// Stand-in for the platform enum: the kind of a check message.
package kd.sdk.hr.hpfs.common.enums;

public enum TipTypeEnum {
    ERROR("error"),
    WARNING("warning");

    private final String name;

    TipTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
