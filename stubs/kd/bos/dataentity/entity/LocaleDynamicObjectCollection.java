/*
 * Stand-in for the platform's multilingual text rows of an entity ("multilanguagetext"); the row
 * type names the SQL table the rows are saved to.
 */
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class LocaleDynamicObjectCollection extends DynamicObjectCollection {
    public LocaleDynamicObjectCollection(DynamicObjectType itemType) {
        super(itemType);
    }
}
