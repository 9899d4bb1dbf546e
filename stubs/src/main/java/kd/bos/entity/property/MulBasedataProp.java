// Stand-in for the platform class: a multi-select base-data property.
package kd.bos.entity.property;

public class MulBasedataProp extends FieldProp {
}
