/*
 * Stand-in for the platform's main entity type: a DynamicObjectType with the operations the entity
 * has (operation key to kind) and the fields its save operations require.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    private final Map<String, String> operations = new HashMap<>();
    private final List<String> required = new ArrayList<>();

    public MainEntityType(String name) {
        super(name, "id");
    }

    public Map<String, String> getOperations() {
        return operations;
    }

    public List<String> getRequired() {
        return required;
    }
}
