// Stand-in for the platform class: the metadata of a vector (icon bar) control.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class VectorAp extends ControlAp<Object> {
}
