// Stand-in for the platform class: the metadata of a label control.
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp<Object> {
    private String labelStyle;
    private String foreColor;

    public void setLabelStyle(String labelStyle) {
        this.labelStyle = labelStyle;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("labelStyle", labelStyle);
        control.put("foreColor", foreColor);
        return control;
    }
}
