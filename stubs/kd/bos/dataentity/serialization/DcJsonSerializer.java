/*
 * Stand-in for the platform's data entity JSON serializer: reads a JSON object of field values
 * (entries as arrays of objects, references as ids) into an object of the binder's type.
 */
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;

public class DcJsonSerializer {
    private final DynamicObjectSerializationBinder binder;

    public DcJsonSerializer(DynamicObjectSerializationBinder binder) {
        this.binder = binder;
    }

    public Object deserializeFromString(String json, Object target) {
        DynamicObject obj = new DynamicObject(binder.getType());
        JSON.parseObject(json).forEach(obj::set);
        return obj;
    }
}
