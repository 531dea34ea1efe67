/*
 * Stand-in for the platform's ORM storage: in memory, one list of objects an entity, kept as
 * copies (save copies in, load copies out). Saving gives a new long id to every header and entry
 * row that has none. A condition on an entry field keeps a header that has at least one entry row
 * meeting all the conditions on that entry, and keeps only those rows.
 */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;

public final class DataStore {
    private static final Map<String, List<DynamicObject>> ROWS = new HashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(100000);

    private DataStore() {
    }

    public static synchronized DynamicObject[] save(DynamicObject[] objects) {
        for (DynamicObject obj : objects) {
            assignIds(obj);
            List<DynamicObject> rows = ROWS.computeIfAbsent(obj.getDynamicObjectType().getName(), k -> new ArrayList<>());
            int at = indexOf(rows, obj.getPkValue());
            if (at < 0) {
                rows.add(obj.copy());
            } else {
                rows.set(at, obj.copy());
            }
        }
        return objects;
    }

    public static void assignIds(DynamicObject obj) {
        String pk = obj.getDynamicObjectType().getPkName();
        long id = obj.getLong(pk);
        if (id == 0L) {
            obj.set(pk, NEXT_ID.incrementAndGet());
        } else {
            NEXT_ID.accumulateAndGet(id, Math::max);
        }
        for (DynamicProperty p : obj.getDynamicObjectType().getProperties()) {
            if (p.isCollection()) {
                obj.getDynamicObjectCollection(p.getName()).forEach(DataStore::assignIds);
            }
        }
    }

    public static synchronized List<DynamicObject> query(String entity, QFilter[] filters) {
        List<QFilter> conditions = new ArrayList<>();
        if (filters != null) {
            for (QFilter filter : filters) {
                conditions.addAll(filter.conditions());
            }
        }
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject stored : ROWS.getOrDefault(entity, List.of())) {
            DynamicObject obj = stored.copy();
            if (matches(obj, conditions)) {
                found.add(obj);
            }
        }
        return found;
    }

    public static synchronized DynamicObject find(String entity, Object id) {
        List<DynamicObject> rows = ROWS.getOrDefault(entity, List.of());
        int at = indexOf(rows, id);
        return at < 0 ? null : rows.get(at).copy();
    }

    public static synchronized void clear() {
        ROWS.clear();
    }

    /** The value at a path, a reference given as its id and multilingual text as its text. */
    public static Object value(DynamicObject obj, String path) {
        Object value = obj.get(path);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        return value instanceof OrmLocaleValue ? value.toString() : value;
    }

    private static boolean matches(DynamicObject obj, List<QFilter> conditions) {
        Map<String, List<QFilter>> entryConditions = new LinkedHashMap<>();
        for (QFilter f : conditions) {
            int dot = f.getProperty().indexOf('.');
            DynamicProperty p = dot > 0 ? obj.getDynamicObjectType().getProperty(f.getProperty().substring(0, dot)) : null;
            if (p != null && p.getKind() == DynamicProperty.Kind.ENTRY) {
                entryConditions.computeIfAbsent(p.getName(), k -> new ArrayList<>()).add(f);
            } else if (!f.test(value(obj, f.getProperty()))) {
                return false;
            }
        }
        for (Map.Entry<String, List<QFilter>> e : entryConditions.entrySet()) {
            int prefix = e.getKey().length() + 1;
            List<DynamicObject> rows = obj.getDynamicObjectCollection(e.getKey());
            rows.removeIf(row -> !e.getValue().stream().allMatch(f -> f.test(value(row, f.getProperty().substring(prefix)))));
            if (rows.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static int indexOf(List<DynamicObject> rows, Object id) {
        for (int i = 0; i < rows.size(); i++) {
            if (String.valueOf(rows.get(i).getPkValue()).equals(String.valueOf(id))) {
                return i;
            }
        }
        return -1;
    }
}
