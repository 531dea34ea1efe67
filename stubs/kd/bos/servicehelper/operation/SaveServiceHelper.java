/*
 * Stand-in for the platform's save service: objects go to the in-memory store; rows of a locale
 * type are inserted into that type's SQL table (pk column fpkid, each plain property as f<name>).
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.DataStore;

public class SaveServiceHelper {
    public static DynamicObject[] save(DynamicObject[] dataEntities) {
        return DataStore.save(dataEntities);
    }

    public static Object[] save(DynamicObjectType type, Object[] dataEntities) {
        List<String> columns = new ArrayList<>();
        for (DynamicProperty p : type.getProperties()) {
            if (p.getKind() == DynamicProperty.Kind.PLAIN && !p.getName().equals(type.getPkName())) {
                columns.add(p.getName());
            }
        }
        String sql = "INSERT INTO " + type.getTable() + " (fpkid" + (columns.isEmpty() ? "" : ", f" + String.join(", f", columns))
                + ") VALUES (?" + ", ?".repeat(columns.size()) + ")";
        for (Object entity : dataEntities) {
            DynamicObject row = (DynamicObject) entity;
            DataStore.assignIds(row);
            List<Object> params = new ArrayList<>();
            params.add(row.getPkValue());
            columns.forEach(column -> params.add(row.get(column)));
            DB.update(DBRoute.of(type.getDBRouteKey()), sql, params.toArray());
        }
        return dataEntities;
    }
}
