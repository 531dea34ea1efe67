/*
 * Stand-in for the platform's query service over the in-memory store: one row a header, or a
 * header and entry row when the select list names entry fields (a header without rows gives one
 * row with empty entry fields); references come as ids; rows sorted by the order-by fields.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return queryDataSet(algoKey, entityName, selectFields, filters, orderBys, -1);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys, int top) {
        String[] fields = selectFields.split("\\s*,\\s*");
        List<Row> rows = new ArrayList<>();
        for (DynamicObject obj : DataStore.query(entityName, filters)) {
            String entry = null;
            for (String field : fields) {
                DynamicProperty p = obj.getDynamicObjectType().getProperty(field.split("\\.")[0]);
                if (field.contains(".") && p != null && p.getKind() == DynamicProperty.Kind.ENTRY) {
                    entry = p.getName();
                }
            }
            List<DynamicObject> entryRows = entry == null ? List.of() : obj.getDynamicObjectCollection(entry);
            for (DynamicObject entryRow : entryRows.isEmpty() ? Collections.<DynamicObject>singletonList(null) : entryRows) {
                Map<String, Object> values = new HashMap<>();
                for (String field : fields) {
                    boolean inEntry = entry != null && field.startsWith(entry + ".");
                    DynamicObject source = inEntry ? entryRow : obj;
                    values.put(field, source == null ? null : DataStore.value(source, inEntry ? field.substring(entry.length() + 1) : field));
                }
                rows.add(new Row(values));
            }
        }
        if (orderBys != null) {
            Comparator<Row> order = (a, b) -> 0;
            // Each order-by token is used whole as a row key, so a direction word such as desc is
            // not understood here, unlike the platform's query service, and the sort is always
            // ascending.
            for (String field : orderBys.split("\\s*,\\s*")) {
                order = order.thenComparing((a, b) -> QFilter.compare(a.get(field), b.get(field)));
            }
            rows.sort(order);
        }
        // The top limit cuts the list after sorting, and a negative top means no limit.
        return new DataSet(top < 0 || rows.size() <= top ? rows : rows.subList(0, top));
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !DataStore.query(entityName, filters).isEmpty();
    }
}
