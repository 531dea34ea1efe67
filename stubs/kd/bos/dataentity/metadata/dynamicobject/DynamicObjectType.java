/*
 * Stand-in for the platform's entity or entry row type: a name, the primary key property and the
 * declared properties. A schema-less type (an entity the metadata does not declare) takes any value
 * given to it as a plain field. A locale row type names the SQL table its rows are saved to.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObjectType {
    private final String name;
    private final String pkName;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();
    private String table;
    private String dbRouteKey;

    public DynamicObjectType(String name, String pkName) {
        this.name = name;
        this.pkName = pkName;
        addProperty(new DynamicProperty(pkName, DynamicProperty.Kind.PLAIN, "long", null, null));
    }

    public void addProperty(DynamicProperty property) {
        properties.put(property.getName(), property);
    }

    public String getName() {
        return name;
    }

    public String getPkName() {
        return pkName;
    }

    public Collection<DynamicProperty> getProperties() {
        return properties.values();
    }

    public DynamicProperty getProperty(String name) {
        return properties.get(name);
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public void setDBRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }
}
