// Stand-in for the platform class: a reference to a base-data record.
package kd.bos.entity.property;

public class BasedataProp extends FieldProp {
    private final String baseEntityId;
    private FieldDefValue defValue2;

    public BasedataProp(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public FieldDefValue getDefValue2() {
        return defValue2;
    }

    public void setDefValue2(FieldDefValue defValue2) {
        this.defValue2 = defValue2;
    }
}
