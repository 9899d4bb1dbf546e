// Stand-in for the platform class: what a mobile form is opened with.
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {
}
