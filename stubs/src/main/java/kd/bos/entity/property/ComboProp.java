// Stand-in for the platform class: a drop-down field, with the items a run file declares under "combos".
package kd.bos.entity.property;

import java.util.LinkedHashMap;
import java.util.Map;

public class ComboProp extends FieldProp {
    private final Map<String, String> comboItems = new LinkedHashMap<>();

    /** Stored value to caption, in display order. */
    public Map<String, String> getComboItems() {
        return comboItems;
    }
}
