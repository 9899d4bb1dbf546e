// Stand-in for the platform class: a schemaless record whose properties exist once they are set.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.EntryProp;
import standin.Store;

public class DynamicObject {
    private DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private Object parent;

    public DynamicObject() {
        this(Store.type("dynamicobject"));
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObject(DynamicObjectType type, Object pk) {
        this(type);
        if (pk != null) {
            set("id", pk);
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Map<String, Object> values() {
        return values;
    }

    public Object getParent() {
        return parent;
    }

    void setParent(Object parent) {
        this.parent = parent;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.getProperties().containsKey(name);
    }

    public Object get(String name) {
        if (!values.containsKey(name) && name.endsWith("_id") && values.containsKey(ref(name))) {
            // a reference "x" answers "x_id" with its id
            Object ref = values.get(ref(name));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        if (values.containsKey(name) || name.indexOf('.') < 0) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        Object head = values.get(name.substring(0, dot));
        String rest = name.substring(dot + 1);
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).get(rest);
        }
        if (head instanceof DynamicObjectCollection && !((DynamicObjectCollection) head).isEmpty()) {
            return ((DynamicObjectCollection) head).get(0).get(rest);
        }
        // a reference kept as its id answers "ref.id"
        return head instanceof Number && "id".equals(rest) ? head : null;
    }

    /**
     * Indexes the values in the order they were first set, whereas the platform indexes the
     * properties of the record's type.
     */
    public Object get(int index) {
        return values.values().toArray()[index];
    }

    public void set(String name, Object value) {
        if (name.endsWith("_id") && name.length() > 3) {
            // "x_id" sets the reference "x" by its id
            set(ref(name), value);
            return;
        }
        if (value instanceof DynamicObject) {
            ((DynamicObject) value).setParent(this);
        } else if (value instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) value).setParent(this);
        }
        values.put(name, value);
        type.register(name, value);
    }

    /** The reference field that "x_id" names. */
    private static String ref(String idName) {
        return idName.substring(0, idName.length() - 3);
    }

    public String getString(String name) {
        Object v = get(name);
        if (v == null) {
            return null;
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        return String.valueOf(v);
    }

    public long getLong(String name) {
        return toLong(get(name));
    }

    public int getInt(String name) {
        return (int) toLong(get(name));
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public Date getDate(String name) {
        Object v = get(name);
        return v instanceof Date ? (Date) v : null;
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        IDataEntityProperty p = type.getProperties().get(name);
        DynamicObjectType rowType = p instanceof EntryProp ? ((EntryProp) p).getDynamicCollectionItemPropertyType()
                : new EntryType(name);
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType, this);
        if (name.indexOf('.') < 0) {
            set(name, rows);
        }
        return rows;
    }

    public ILocaleString getLocaleString(String name) {
        Object v = get(name);
        if (v instanceof ILocaleString) {
            return (ILocaleString) v;
        }
        return new LocaleString(v == null ? null : String.valueOf(v));
    }

    static long toLong(Object v) {
        if (v == null) {
            return 0L;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof DynamicObject) {
            return toLong(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        String s = v.toString().trim();
        return s.isEmpty() ? 0L : new BigDecimal(s).longValue();
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
