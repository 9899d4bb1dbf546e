// Stand-in for the platform class: a field property.
package kd.bos.entity.property;

public class LongProp extends FieldProp {
}
