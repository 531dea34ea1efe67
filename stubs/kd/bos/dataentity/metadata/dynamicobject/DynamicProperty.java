/*
 * Stand-in for a property of a platform entity type: a name, a kind (plain value, multilingual
 * text, reference, multi-reference, entry or locale entry), the plain value type, the referenced
 * entity and, for entries, the row type. Values are read and written through the object.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicProperty {
    public enum Kind { PLAIN, MULTILINGUAL, REF, MULREF, ENTRY, LOCALE }

    private final String name;
    private final Kind kind;
    private final String valueType;
    private final String refEntity;
    private final DynamicObjectType itemType;

    public DynamicProperty(String name, Kind kind, String valueType, String refEntity, DynamicObjectType itemType) {
        this.name = name;
        this.kind = kind;
        this.valueType = valueType;
        this.refEntity = refEntity;
        this.itemType = itemType;
    }

    public String getName() {
        return name;
    }

    public Kind getKind() {
        return kind;
    }

    public String getValueType() {
        return valueType;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public boolean isCollection() {
        return kind == Kind.MULREF || kind == Kind.ENTRY || kind == Kind.LOCALE;
    }

    public Object getValue(DynamicObject obj) {
        return obj.get(name);
    }

    public void setValue(DynamicObject obj, Object value) {
        obj.set(name, value);
    }

    public Object getValueFast(DynamicObject obj) {
        return obj.get(name);
    }

    public void setValueFast(DynamicObject obj, Object value) {
        obj.set(name, value);
    }
}
