// Stand-in for the platform class: a text field property.
package kd.bos.entity.property;

public class LargeTextProp extends TextProp {
}
