// Stand-in for the platform class: one row of a query result.
package kd.bos.algo;

import java.util.Map;

public class Row {
    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String field) {
        Object value = values.get(field);
        return value == null ? null : value.toString();
    }
}
