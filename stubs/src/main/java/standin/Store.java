// Stand-in for the platform's database: records per entity name, kept in memory for one run.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.query.QFilter;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class Store {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong();
    private static final Map<String, Map<Object, Object>> SCRATCH = new ConcurrentHashMap<>();
    // Records live only in this in-memory map and are lost on reset or when the run ends, unlike
    // the platform's database, which keeps saved records across runs.
    private static Map<String, Map<Object, DynamicObject>> tables = new LinkedHashMap<>();
    /** The onboarding bill is one record that the module reads and writes under each of these names. */
    private static final Set<String> BILL = Set.of("hom_onbrdbilltpl", "hom_onbrdbillbase", "hom_onbrdinfo", "hom_onbrdcheckin");

    private Store() {
    }

    /** Empties the store, the id counter and every in-memory map of the stand-ins. */
    public static synchronized void reset() {
        tables = new LinkedHashMap<>();
        TYPES.clear();
        IDS.set(1_000_000L);
        SCRATCH.clear();
    }

    /** A named in-memory map (cache, lock table ...) that lives until the next reset. */
    public static Map<Object, Object> scratch(String name) {
        return SCRATCH.computeIfAbsent(name, k -> new ConcurrentHashMap<>());
    }

    public static MainEntityType type(String entity) {
        return TYPES.computeIfAbsent(entity, MainEntityType::new);
    }

    /**
     * Declares a field of an entity as the run file's "fields" section gives it: {"combo": {value: caption}}
     * for a drop-down field, {"default": {...}} for a base-data field with a configured default, and
     * "mustInput": true for a required field.
     */
    public static void declare(String entity, String field, Map<String, Object> spec) {
        FieldProp prop;
        if (spec.containsKey("combo")) {
            prop = new ComboProp();
            ((Map<?, ?>) spec.get("combo")).forEach((v, c) -> ((ComboProp) prop).getComboItems().put(v.toString(), c.toString()));
        } else if (spec.containsKey("default")) {
            prop = new BasedataProp(null);
            ((BasedataProp) prop).setDefValue2(new FieldDefValue(JSON.toJSONString(spec.get("default"))));
        } else {
            prop = new FieldProp();
        }
        prop.setMustInput(Boolean.TRUE.equals(spec.get("mustInput")));
        prop.init(field, type(entity));
        type(entity).getProperties().add(prop);
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    public static DynamicObject create(String entity) {
        return new DynamicObject(type(entity));
    }

    // Filters are tested against each stored record in memory here, while the platform's ORM turns
    // QFilter conditions into a database query.
    public static synchronized List<DynamicObject> query(String entity, QFilter... filters) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject record : table(entity).values()) {
            if (QFilter.testAll(record, filters)) {
                rows.add(copy(record));
            }
        }
        return rows;
    }

    /** Sorts records by an order-by text such as "createtime desc, id". */
    public static List<DynamicObject> sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return rows;
        }
        Comparator<DynamicObject> order = null;
        for (String part : orderBy.trim().split("\\s*,\\s*")) {
            String[] field = part.trim().split("\\s+");
            Comparator<DynamicObject> next = Comparator.comparing(r -> (Comparable) comparable(r.get(field[0])),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            next = field.length > 1 && "desc".equalsIgnoreCase(field[1]) ? next.reversed() : next;
            order = order == null ? next : order.thenComparing(next);
        }
        rows.sort(order);
        return rows;
    }

    private static Object comparable(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value instanceof Number ? new java.math.BigDecimal(value.toString())
                : value instanceof Comparable ? value : value == null ? null : value.toString();
    }

    public static synchronized DynamicObject load(String entity, Object id) {
        DynamicObject record = table(entity).get(key(id));
        return record == null ? null : copy(record);
    }

    /** Stores a copy of the record under its entity, giving it and its entry rows ids where they have none. */
    public static synchronized DynamicObject save(String entity, DynamicObject record) {
        assignIds(record);
        table(entity).put(key(record.getPkValue()), copy(record));
        return record;
    }

    public static DynamicObject save(DynamicObject record) {
        return save(record.getDataEntityType().getName(), record);
    }

    public static synchronized int delete(String entity, QFilter... filters) {
        List<Object> ids = new ArrayList<>();
        table(entity).forEach((id, record) -> {
            if (QFilter.testAll(record, filters)) {
                ids.add(id);
            }
        });
        ids.forEach(table(entity)::remove);
        return ids.size();
    }

    public static synchronized Map<String, Map<Object, DynamicObject>> snapshot() {
        Map<String, Map<Object, DynamicObject>> copy = new LinkedHashMap<>();
        tables.forEach((entity, rows) -> {
            Map<Object, DynamicObject> table = new LinkedHashMap<>();
            rows.forEach((id, record) -> table.put(id, copy(record)));
            copy.put(entity, table);
        });
        return copy;
    }

    public static synchronized void restore(Map<String, Map<Object, DynamicObject>> snapshot) {
        tables = snapshot;
    }

    private static Map<Object, DynamicObject> table(String entity) {
        if (BILL.contains(entity)) {
            // one table for every name of the bill, named as it was first used
            entity = tables.keySet().stream().filter(BILL::contains).findFirst().orElse(entity);
        }
        return tables.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    static Object key(Object id) {
        if (id instanceof DynamicObject) {
            id = ((DynamicObject) id).getPkValue();
        }
        return id instanceof Number ? (Object) ((Number) id).longValue() : id;
    }

    private static void assignIds(DynamicObject record) {
        if (record.getPkValue() == null || Long.valueOf(0L).equals(key(record.getPkValue()))) {
            record.set("id", newId());
        }
        for (Object value : record.values().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(Store::assignIds);
            }
        }
    }

    /** A deep copy: nested records and entry rows are copied, other values shared. */
    public static DynamicObject copy(DynamicObject record) {
        DynamicObject copy = new DynamicObject(record.getDataEntityType());
        record.values().forEach((name, value) -> copy.set(name, copyValue(value)));
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return copy((DynamicObject) value);
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            DynamicObjectCollection copy = rows instanceof MulBasedataDynamicObjectCollection
                    ? new MulBasedataDynamicObjectCollection(rows.getDynamicObjectType(), null)
                    : new DynamicObjectCollection(rows.getDynamicObjectType(), null);
            rows.forEach(row -> copy.add(copy(row)));
            return copy;
        }
        if (value instanceof LocaleString) {
            LocaleString copy = value instanceof OrmLocaleValue ? new OrmLocaleValue() : new LocaleString();
            copy.putAll((LocaleString) value);
            return copy;
        }
        return value;
    }

    /** Records by entity and id, as plain maps, for printing and comparing. */
    public static synchronized Map<String, Map<Object, Object>> plain() {
        Map<String, Map<Object, Object>> plain = new HashMap<>();
        tables.forEach((entity, rows) -> {
            Map<Object, Object> table = new LinkedHashMap<>();
            rows.forEach((id, record) -> table.put(id, Json.toPlain(record)));
            plain.put(entity, table);
        });
        return plain;
    }
}
