// Stand-in for the platform class: builds flex panel metadata step by step.
package kd.hr.hbp.common.control;

import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;

public class HRFlexPanelAp {
    private HRFlexPanelAp() {
    }

    public static class Builder {
        private final FlexPanelAp panel = new FlexPanelAp();

        public Builder(String key) {
            panel.setKey(key);
        }

        public Builder setDirection(String direction) {
            panel.getLayout().put("direction", direction);
            return this;
        }

        public Builder setJustifyContent(String justifyContent) {
            panel.getLayout().put("justifyContent", justifyContent);
            return this;
        }

        public Builder setAlignItems(String alignItems) {
            panel.getLayout().put("alignItems", alignItems);
            return this;
        }

        public Builder setGrow(int grow) {
            panel.getLayout().put("grow", grow);
            return this;
        }

        public Builder setShrink(int shrink) {
            panel.getLayout().put("shrink", shrink);
            return this;
        }

        public Builder setWidth(String width) {
            panel.getLayout().put("width", width);
            return this;
        }

        public Builder setMarginTop(String top) {
            if (panel.getStyle() == null) {
                panel.setStyle(new Style());
            }
            if (panel.getStyle().getMargin() == null) {
                panel.getStyle().setMargin(new Margin());
            }
            panel.getStyle().getMargin().setTop(top);
            return this;
        }

        public FlexPanelAp build() {
            return panel;
        }
    }
}
