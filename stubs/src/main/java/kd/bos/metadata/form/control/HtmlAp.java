// Stand-in for the platform class: the metadata of an HTML control.
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.metadata.form.ControlAp;

public class HtmlAp extends ControlAp<Object> {
    private String htmlContent;
    private String direction;

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("htmlContent", htmlContent);
        control.put("direction", direction);
        return control;
    }
}
