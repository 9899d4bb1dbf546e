// Stand-in for the platform class: the padding part of a control's style.
package kd.bos.metadata.form;

public class Padding {
}
