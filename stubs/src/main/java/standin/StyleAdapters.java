// Stand-in for a caller of the module's abstract style adapters (LabelApAdatper, PanelApAdatper): another
// application's form plug-in subclasses them with its own setStyle; here that setStyle sets the margin top
// the run gives. Answers the control metadata the adapter's control makes.
package standin;

import java.util.Map;

import kd.hr.hom.business.application.service.impl.page.LabelApAdatper;
import kd.hr.hom.business.application.service.impl.page.PanelApAdatper;

public final class StyleAdapters {
    private StyleAdapters() {
    }

    public static Map<String, Object> label(String key, String name, String marginTop) {
        return new LabelApAdatper(key, name) {
            @Override
            public void setStyle() {
                margin.setTop(marginTop);
            }
        }.getLabelAp().createControl();
    }

    public static Map<String, Object> panel(String key, String marginTop) {
        return new PanelApAdatper(key) {
            @Override
            public void setStyle() {
                margin.setTop(marginTop);
            }
        }.getPanelAp().createControl();
    }
}
