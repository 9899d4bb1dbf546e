// Stand-in for the platform class: the border part of a control's style.
package kd.bos.metadata.form;

public class Border {
}
