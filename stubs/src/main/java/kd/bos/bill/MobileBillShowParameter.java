// Stand-in for the platform class: what a mobile bill form is opened with.
package kd.bos.bill;

import kd.bos.form.MobileFormShowParameter;

public class MobileBillShowParameter extends MobileFormShowParameter {
}
