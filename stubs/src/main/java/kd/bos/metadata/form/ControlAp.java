// Stand-in for the platform class: the design-time metadata of one control of a form (key, name, style); T is the kind of control it makes.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import standin.Json;

public class ControlAp<T> {
    private String key;
    private LocaleString name;
    private Style style;

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    /** The control's runtime metadata, as the client gets it: its type and its settings. */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("type", getClass().getSimpleName());
        control.put("key", key);
        if (name != null) {
            control.put("name", Json.toPlain(name));
        }
        if (style != null) {
            control.put("style", Json.toPlain(style));
        }
        return control;
    }
}
