// Stand-in for the platform class: the runtime metadata of a form, the controls it is made of.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

public class FormMetadata {
    private final List<ControlAp<?>> items = new ArrayList<>();
    private String key;

    public void setKey(String key) {
        this.key = key;
    }

    public List<ControlAp<?>> getItems() {
        return items;
    }
}
