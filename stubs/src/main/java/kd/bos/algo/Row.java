// Stand-in for the platform class: one row of a query result.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Map;

public class Row {
    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String field) {
        Object value = values.get(field.toLowerCase());
        return value == null ? null : value.toString();
    }

    /** The value of the column at the index, from 0. */
    public Integer getInteger(int index) {
        return ((Number) new ArrayList<>(values.values()).get(index)).intValue();
    }
}
