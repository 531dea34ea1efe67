/*
 * Stand-in for the platform's data entity: a value map over a DynamicObjectType. A reference
 * holds a DynamicObject or an id and getDynamicObject resolves an id through the in-memory store;
 * "x_id" reads the id of reference x and a dotted path walks references. Values set are converted
 * to the declared type; collections are created on first read, so they are never null.
 */
package kd.bos.dataentity.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty.Kind;
import kd.bos.orm.DataStore;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getPkValue() {
        return values.get(type.getPkName());
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot > 0) {
            DynamicObject ref = getDynamicObject(name.substring(0, dot));
            return ref == null ? null : ref.get(name.substring(dot + 1));
        }
        DynamicProperty p = type.getProperty(name);
        if (p == null && name.endsWith("_id")) {
            DynamicProperty ref = type.getProperty(name.substring(0, name.length() - 3));
            if (ref != null && ref.getKind() == Kind.REF) {
                return idOf(values.get(ref.getName()));
            }
        }
        if (p != null && p.isCollection() && values.get(name) == null) {
            values.put(name, newCollection(p));
        }
        return values.get(name);
    }

    public void set(String name, Object value) {
        DynamicProperty p = type.getProperty(name);
        values.put(name, p == null || value == null ? value : convert(p, value));
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Long id = idOf(get(name));
        return id == null ? 0L : id;
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean) value : value != null && ("1".equals(value.toString()) || "true".equals(value.toString()));
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        int dot = name.indexOf('.');
        if (dot > 0) {
            DynamicObject head = getDynamicObject(name.substring(0, dot));
            return head == null ? null : head.getDynamicObject(name.substring(dot + 1));
        }
        Object value = get(name);
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        DynamicProperty p = type.getProperty(name);
        return p == null || p.getRefEntity() == null ? null : DataStore.find(p.getRefEntity(), value);
    }

    /** A deep copy in which references are kept as ids, the form the store keeps. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        values.forEach((name, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicProperty p = type.getProperty(name);
                DynamicObjectCollection rows = p != null ? newCollection(p)
                        : new DynamicObjectCollection(((DynamicObjectCollection) value).getDynamicObjectType());
                ((DynamicObjectCollection) value).forEach(row -> rows.add(row.copy()));
                value = rows;
            } else if (value instanceof DynamicObject) {
                value = idOf(value);
            } else if (value instanceof OrmLocaleValue) {
                value = new OrmLocaleValue((OrmLocaleValue) value);
            }
            copy.values.put(name, value);
        });
        return copy;
    }

    /** The values as plain maps and lists: references as ids, multilingual text as its text. */
    public Map<String, Object> toPlain() {
        Map<String, Object> plain = new LinkedHashMap<>();
        values.forEach((name, value) -> {
            if (value instanceof DynamicObjectCollection) {
                List<Object> rows = new ArrayList<>();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(row.toPlain()));
                value = rows;
            } else if (value instanceof DynamicObject) {
                value = idOf(value);
            } else if (value instanceof OrmLocaleValue) {
                value = value.toString();
            }
            plain.put(name, value);
        });
        return plain;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(toPlain(), SerializerFeature.WriteDateUseDateFormat);
    }

    public static Long idOf(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null || value instanceof Collection) {
            return null;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
    }

    private static DynamicObjectCollection newCollection(DynamicProperty p) {
        switch (p.getKind()) {
            case MULREF:
                return new MulBasedataDynamicObjectCollection(p.getItemType());
            case LOCALE:
                return new LocaleDynamicObjectCollection(p.getItemType());
            default:
                return new DynamicObjectCollection(p.getItemType());
        }
    }

    private static Object convert(DynamicProperty p, Object value) {
        switch (p.getKind()) {
            case MULTILINGUAL:
                return value instanceof String ? new OrmLocaleValue((String) value)
                        : value instanceof Map && !(value instanceof OrmLocaleValue) ? new OrmLocaleValue((Map<String, String>) value) : value;
            case REF:
                return value instanceof Number ? (Object) ((Number) value).longValue() : value;
            case PLAIN:
                return plain(p.getValueType(), value);
            default:
                return rows(p, value);
        }
    }

    private static Object rows(DynamicProperty p, Object value) {
        if (value instanceof DynamicObjectCollection && value.getClass() == newCollection(p).getClass()) {
            return value;
        }
        DynamicObjectCollection rows = newCollection(p);
        for (Object item : value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value) {
            if (item instanceof DynamicObject) {
                rows.add((DynamicObject) item);
            } else if (item instanceof Map) {
                DynamicObject row = rows.addNew();
                ((Map<?, ?>) item).forEach((k, v) -> row.set(k.toString(), v));
            } else {
                rows.addNew().set("fbasedataid", item);
            }
        }
        return rows;
    }

    private static Object plain(String valueType, Object value) {
        String text = value.toString().trim();
        boolean blank = text.isEmpty();
        switch (valueType) {
            case "long":
                return blank ? null : value instanceof Number ? (Object) ((Number) value).longValue() : Long.valueOf(text);
            case "int":
                return blank ? null : value instanceof Number ? (Object) ((Number) value).intValue() : Integer.valueOf(text);
            case "boolean":
                return value instanceof Boolean ? value : "1".equals(text) || "true".equalsIgnoreCase(text);
            case "date":
                return value instanceof Date || blank ? (blank ? null : value) : parseDate(text);
            default:
                return value instanceof String ? value : text;
        }
    }

    private static Date parseDate(String text) {
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }
}
