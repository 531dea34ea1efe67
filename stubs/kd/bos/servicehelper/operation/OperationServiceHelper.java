/*
 * Stand-in for the platform's operation service: an operation that the entity's metadata declares
 * of kind save checks the fields the metadata marks required, then saves; an operation the entity
 * does not declare fails with a message saying so.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.DataStore;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        OperationResult result = new OperationResult();
        if (!"save".equals(type.getOperations().get(operationKey))) {
            result.setSuccess(false);
            result.setMessage("Entity " + entityNumber + " has no operation " + operationKey + ".");
            return result;
        }
        for (DynamicObject obj : dataEntities) {
            for (String field : type.getRequired()) {
                String value = obj.getString(field);
                if (value == null || value.isBlank()) {
                    result.addErrorInfo(new OperateInfo("Field \"" + field + "\" is required."));
                }
            }
        }
        if (result.isSuccess()) {
            DataStore.save(dataEntities);
        }
        return result;
    }
}
