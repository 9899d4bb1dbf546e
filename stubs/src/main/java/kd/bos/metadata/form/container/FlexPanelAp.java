// Stand-in for the platform class: the metadata of a flex panel, a container laying out the controls it holds.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp<Object> {
    private final List<ControlAp<?>> items = new ArrayList<>();
    private final Map<String, Object> layout = new LinkedHashMap<>();
    private boolean wrap = true;

    public List<ControlAp<?>> getItems() {
        return items;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    /** Flex layout settings (direction, justifyContent, alignItems, grow, shrink, width ...) by name. */
    public Map<String, Object> getLayout() {
        return layout;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("wrap", wrap);
        control.putAll(layout);
        List<Object> children = new ArrayList<>();
        items.forEach(item -> children.add(item.createControl()));
        control.put("items", children);
        return control;
    }
}
