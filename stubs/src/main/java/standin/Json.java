// Part of the platform stand-in: turns the run file's JSON into the module's values and back for printing.
package standin;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.JavaBeanSerializer;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.google.common.collect.Table;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;

public final class Json {
    private static final String DAY = "\\d{4}-\\d{2}-\\d{2}";

    private Json() {
    }

    /** Converts a JSON value of the run file to the given parameter type. */
    @SuppressWarnings("unchecked")
    public static Object toJava(Object json, Type target) {
        Class<?> raw = raw(target);
        if (json == null) {
            return raw == boolean.class ? Boolean.FALSE : raw.isPrimitive() ? toJava(0, raw) : null;
        }
        if (json instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) json;
            if ((map.containsKey("$record") || map.containsKey("$entity")) && !raw.isAssignableFrom(DynamicObject.class)) {
                // a record for another type: another overload of the called method has to take it
                throw new IllegalArgumentException("a record for a " + raw.getName());
            }
            if (map.containsKey("$record")) {
                return Store.load((String) map.get("$record"), toJava(map.get("id"), Object.class));
            }
            if (map.containsKey("$entity")) {
                return record((String) map.get("$entity"), map);
            }
            if (map.containsKey("$filter")) {
                List<Object> f = (List<Object>) map.get("$filter");
                return new QFilter((String) f.get(0), (String) f.get(1), toJava(f.get(2), Object.class));
            }
            if (map.containsKey("$json")) {
                // a fastjson value as is, as the platform hands back parameters that went through the client
                return JSON.toJSON(map.get("$json"));
            }
            if (map.containsKey("$new")) {
                return construct((String) map.get("$new"), (List<Object>) map.getOrDefault("args", new ArrayList<>()));
            }
            if (map.containsKey("$view")) {
                Map<String, Object> spec = (Map<String, Object>) map.get("$view");
                return AbstractFormPlugin.class.isAssignableFrom(raw) ? Views.plugin(spec)
                        : IDataModel.class.isAssignableFrom(raw) ? Views.view(spec).getModel() : Views.view(spec);
            }
            if (map.containsKey("$type")) {
                return bean(map);
            }
            if (raw == DynamicObject.class) {
                return record("dynamicobject", map);
            }
            if (raw == Object.class || Map.class.isAssignableFrom(raw)) {
                Map<Object, Object> copy = new LinkedHashMap<>();
                Type keyType = typeArg(target, 0);
                map.forEach((k, v) -> copy.put(keyType == Long.class || keyType == Object.class && k.matches("-?\\d+")
                        ? Long.valueOf(k) : k, toJava(v, typeArg(target, 1))));
                return copy;
            }
            if (raw == String.class) {
                // a JSON object is no text: another overload of the called method has to take it
                throw new IllegalArgumentException("a JSON object for a " + raw.getName());
            }
            return JSON.parseObject(JSON.toJSONString(map), target);
        }
        if (json instanceof DynamicObjectCollection && raw.isInstance(json)) {
            // rows already converted (a bean's setter converts what it is given once more)
            return json;
        }
        if (json instanceof List) {
            List<Object> list = (List<Object>) json;
            if (raw.isArray()) {
                Object array = Array.newInstance(raw.getComponentType(), list.size());
                for (int i = 0; i < list.size(); i++) {
                    Array.set(array, i, toJava(list.get(i), raw.getComponentType()));
                }
                return array;
            }
            if (DynamicObjectCollection.class.isAssignableFrom(raw) || raw == Object.class && records(list)) {
                // a list of records (a reply's too) is an entry, rows holding fbasedataid a multi-select field
                DynamicObjectCollection rows = records(list) && ((Map<String, Object>) list.get(0)).containsKey("fbasedataid")
                        ? new MulBasedataDynamicObjectCollection() : new DynamicObjectCollection();
                list.forEach(v -> rows.add((DynamicObject) toJava(v, DynamicObject.class)));
                return rows;
            }
            Collection<Object> items = Set.class.isAssignableFrom(raw) ? new LinkedHashSet<>() : new ArrayList<>();
            if (!raw.isInstance(items)) {
                // a JSON array is a collection only: another overload of the called method has to take it
                throw new IllegalArgumentException("a JSON array for a " + raw.getName());
            }
            list.forEach(v -> items.add(toJava(v, typeArg(target, 0))));
            return items;
        }
        return scalar(json, raw);
    }

    /** Whether a JSON list holds records: its first item is a "$entity" or "$record" object. */
    private static boolean records(List<Object> list) {
        return !list.isEmpty() && list.get(0) instanceof Map
                && (((Map<?, ?>) list.get(0)).containsKey("$entity") || ((Map<?, ?>) list.get(0)).containsKey("$record"));
    }

    /** An object made by the public constructor of the class that takes as many arguments as given. */
    private static Object construct(String className, List<Object> args) {
        RuntimeException last = new IllegalArgumentException("no constructor of " + className + " for " + args.size() + " arguments");
        for (Constructor<?> constructor : forName(className).getConstructors()) {
            if (constructor.getParameterCount() != args.size()) {
                continue;
            }
            Object[] values = new Object[args.size()];
            try {
                for (int i = 0; i < values.length; i++) {
                    values[i] = toJava(args.get(i), constructor.getGenericParameterTypes()[i]);
                }
                return constructor.newInstance(values);
            } catch (ReflectiveOperationException | RuntimeException e) {
                last = new IllegalArgumentException(e);
            }
        }
        throw last;
    }

    /** A bean of the "$type" class; nested typed values and records go through the setters. */
    private static Object bean(Map<String, Object> map) {
        Map<String, Object> plain = new LinkedHashMap<>(map);
        Class<?> type = forName((String) plain.remove("$type"));
        Map<String, Object> nested = new LinkedHashMap<>();
        plain.entrySet().removeIf(e -> JSON.toJSONString(e.getValue()).contains("\"$") && nested.put(e.getKey(), e.getValue()) == null);
        Object bean = JSON.parseObject(JSON.toJSONString(plain), type);
        nested.forEach((name, value) -> {
            String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            for (Method m : type.getMethods()) {
                if (m.getName().equals(setter) && m.getParameterCount() == 1) {
                    try {
                        m.invoke(bean, toJava(value, m.getGenericParameterTypes()[0]));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalArgumentException(e);
                    }
                    return;
                }
            }
        });
        return bean;
    }

    private static Object scalar(Object json, Class<?> raw) {
        String text = String.valueOf(json);
        if (raw == Long.class || raw == long.class) {
            return json instanceof Number ? ((Number) json).longValue() : Long.valueOf(text);
        }
        if (raw == Integer.class || raw == int.class) {
            return json instanceof Number ? ((Number) json).intValue() : Integer.valueOf(text);
        }
        if (raw == Boolean.class || raw == boolean.class) {
            return json instanceof Boolean ? json : Boolean.valueOf(text);
        }
        if (raw == String.class) {
            return text;
        }
        if (raw == Class.class) {
            return forName(text);
        }
        if (raw == BigDecimal.class) {
            return new BigDecimal(text);
        }
        if (raw == Date.class || (raw == Object.class && text.matches(DAY + "( \\d{2}:\\d{2}:\\d{2})?"))) {
            return date(text);
        }
        if (json instanceof Integer || json instanceof BigInteger) {
            return ((Number) json).longValue();
        }
        if (raw.isEnum()) {
            return JSON.parseObject(JSON.toJSONString(json), raw);
        }
        return json;
    }

    /** A new record of the entity, with its fields, nested records and entry rows from the JSON object. */
    public static DynamicObject record(String entity, Map<String, Object> fields) {
        DynamicObject record = Store.create(entity);
        fill(record, fields);
        return record;
    }

    @SuppressWarnings("unchecked")
    private static void fill(DynamicObject record, Map<String, Object> fields) {
        fields.forEach((name, value) -> {
            if (name.startsWith("$")) {
                return;
            }
            if (value instanceof List && !((List<Object>) value).isEmpty() && ((List<Object>) value).get(0) instanceof Map) {
                boolean multiSelect = ((Map<String, Object>) ((List<Object>) value).get(0)).containsKey("fbasedataid");
                DynamicObjectCollection rows = multiSelect ? new MulBasedataDynamicObjectCollection(new EntryType(name), record)
                        : record.getDynamicObjectCollection(name);
                ((List<Object>) value).forEach(row -> fill(rows.addNew(), (Map<String, Object>) row));
                record.set(name, rows);
            } else if (value instanceof List && ((List<Object>) value).isEmpty()) {
                // an empty entry, or an empty multi-select field where the entity knows the field as one
                record.set(name, record.getDataEntityType().getProperty(name) instanceof MulBasedataProp
                        ? new MulBasedataDynamicObjectCollection(new EntryType(name), record) : record.getDynamicObjectCollection(name));
            } else if (value instanceof Map && ((Map<String, Object>) value).containsKey("zh_CN")) {
                OrmLocaleValue text = new OrmLocaleValue();
                ((Map<String, Object>) value).forEach((lang, v) -> text.put(lang, String.valueOf(v)));
                record.set(name, text);
            } else if (value instanceof Map && !((Map<String, Object>) value).containsKey("$record")) {
                Map<String, Object> nested = (Map<String, Object>) value;
                record.set(name, record((String) nested.getOrDefault("$entity", name), nested));
            } else {
                record.set(name, toJava(value, Object.class));
            }
        });
    }

    public static Date date(String text) {
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A plain JSON-ready form of a value: records become maps, dates text. */
    public static Object toPlain(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof DynamicObject) {
            return toPlain(((DynamicObject) value).values());
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof Map) {
            Map<String, Object> plain = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> plain.put(String.valueOf(k), toPlain(v)));
            return plain;
        }
        if (value instanceof Table) {
            // a Guava table prints as its rows: row key to (column key to value)
            return toPlain(((Table<?, ?, ?>) value).rowMap());
        }
        if (value instanceof Collection) {
            List<Object> plain = new ArrayList<>();
            ((Collection<?>) value).forEach(v -> plain.add(toPlain(v)));
            return plain;
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).length + " bytes";
        }
        if (value.getClass().isArray()) {
            List<Object> plain = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                plain.add(toPlain(Array.get(value, i)));
            }
            return plain;
        }
        if (value instanceof Date) {
            Calendar c = Calendar.getInstance();
            c.setTime((Date) value);
            boolean midnight = c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) + c.get(Calendar.SECOND) == 0;
            return new SimpleDateFormat(midnight ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        if (value instanceof Enum || value instanceof Character || value instanceof QFilter
                || value.getClass().getName().startsWith("java")) {
            return value.toString();
        }
        try {
            // one level of the bean's properties, each made plain here, so records inside a bean print as records
            Object writer = SerializeConfig.getGlobalInstance().getObjectWriter(value.getClass());
            if (!(writer instanceof JavaBeanSerializer)) {
                return value.toString();
            }
            Map<String, Object> properties = new LinkedHashMap<>(((JavaBeanSerializer) writer).getFieldValuesMap(value));
            if (properties.isEmpty() && value instanceof Serializable) {
                // a serializable value without getters (a form's custom parameter ...) prints its fields
                for (Field field : value.getClass().getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        properties.put(field.getName(), field.get(value));
                    }
                }
            }
            // an object without properties (a service the module looked up ...) prints as its class name
            return properties.isEmpty() ? value.getClass().getName() : toPlain(properties);
        } catch (Exception e) {
            return value.toString();
        }
    }

    static Class<?> forName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Class<?> raw(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Object.class;
    }

    private static Type typeArg(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            return index < args.length ? args[index] : Object.class;
        }
        return Object.class;
    }
}
