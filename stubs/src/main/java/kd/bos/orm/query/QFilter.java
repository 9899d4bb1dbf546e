// Stand-in for the platform class: a filter condition, evaluated on the records of the in-memory store.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, "is not null", null);
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {"or", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Evaluates the condition and its and/or chain, left to right, on one record. */
    public boolean test(DynamicObject record) {
        boolean result = matches(record);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(record);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    public static boolean testAll(DynamicObject record, QFilter... filters) {
        return filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(record));
    }

    private boolean matches(DynamicObject record) {
        List<Object> found = new ArrayList<>();
        resolve(record, property, found);
        if (found.isEmpty()) {
            found.add(null);
        }
        if (value instanceof Number) {
            // an absent reference compares as 0, as a stored empty reference does
            found.replaceAll(v -> v == null ? (Object) 0L : v);
        }
        boolean negative = cp.equals("!=") || cp.equals("<>") || cp.startsWith("not");
        // a condition through entry rows holds when one row meets it, a negative one when all do
        return negative ? found.stream().allMatch(this::compare) : found.stream().anyMatch(this::compare);
    }

    private static void resolve(Object node, String path, List<Object> found) {
        if (node instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) node) {
                resolve(row, path, found);
            }
            return;
        }
        if (!(node instanceof DynamicObject)) {
            if (node instanceof Number && "id".equals(path)) {
                found.add(node);
            }
            return;
        }
        DynamicObject obj = (DynamicObject) node;
        if (obj.values().containsKey(path) || path.indexOf('.') < 0) {
            Object v = obj.get(path);
            if (v instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) v).forEach(r -> found.add(r));
            } else {
                found.add(v);
            }
            return;
        }
        int dot = path.indexOf('.');
        resolve(obj.get(path.substring(0, dot)), path.substring(dot + 1), found);
    }

    private boolean compare(Object found) {
        Object actual = found instanceof ILocaleString ? ((ILocaleString) found).getLocaleValue() : norm(found);
        boolean empty = actual == null || "".equals(actual) || " ".equals(actual);
        switch (cp) {
            case "is null":
                return empty;
            case "is not null":
                return !empty;
            case "=":
                return same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            case "in":
                return values().stream().anyMatch(v -> same(actual, v));
            case "not in":
                return values().stream().noneMatch(v -> same(actual, v));
            case "like":
                return actual != null && like(actual.toString());
            case "not like":
                return actual == null || !like(actual.toString());
            default:
                int c = order(actual, value);
                return actual != null && value != null && (cp.equals(">") ? c > 0 : cp.equals(">=") ? c >= 0
                        : cp.equals("<") ? c < 0 : cp.equals("<=") && c <= 0);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                list.add(java.lang.reflect.Array.get(value, i));
            }
            return list;
        }
        return Collections.singletonList(value);
    }

    private boolean like(String actual) {
        StringBuilder regex = new StringBuilder();
        for (char ch : String.valueOf(value).toCharArray()) {
            regex.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(actual).matches();
    }

    private static Object norm(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        return v;
    }

    private static boolean same(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return a == b || "".equals(a) || "".equals(b);
        }
        return order(a, b) == 0;
    }

    private static int order(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof Number || b instanceof Number) {
            try {
                return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
            } catch (NumberFormatException e) {
                return String.valueOf(a).compareTo(String.valueOf(b));
            }
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(property + " " + cp + " " + value);
        nests.forEach(n -> s.append(' ').append(n[0]).append(" (").append(n[1]).append(')'));
        return s.toString();
    }
}
