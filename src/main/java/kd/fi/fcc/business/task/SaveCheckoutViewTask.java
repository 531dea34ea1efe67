/*
 * Scheduled job that saves a checkout organization view from a serialized model passed in the job
 * parameters. It rebuilds the view object from JSON and copies it onto a freshly created object.
 * It then runs the saveview operation with the scheme and node values as operation variables.
 * Finally it rewrites the view's multilingual rows by deleting the old ones, saving the new ones
 * and linking them back by primary key. Progress is reported at 1 and 10 percent. Any failure,
 * from the operation result or from an exception, surfaces as a KDBizException with a localized
 * prefix.
 */
package kd.fi.fcc.business.task;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.iep.util.ThrowableHelper;

/**
 * 保存结账组织视图定时任务
 */
public class SaveCheckoutViewTask extends AbstractTask {
    private static final Log logger = LogFactory.getLog(CopyCheckoutPlanTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        try {
            this.feedbackProgress(1, ResManager
                    .loadKDString("正在执行结账组织视图保存。", "SaveCheckoutViewTask_1", "fi-fcc-business", new Object[0]), null);
            // 反序列化
            DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(
                    MetadataServiceHelper.getDataEntityType("fcc_checkout_view"));
            // Non-database properties are deserialized too, so the copy below carries every
            // property of the view type.
            binder.setOnlyDbProperty(false);
            DcJsonSerializer serializer = new DcJsonSerializer(binder);
            // The model entry holds the JSON form of an fcc_checkout_view object, matching the
            // binder built above.
            DynamicObject viewObj = (DynamicObject) serializer.deserializeFromString((String) map.get("model"), null);
            OperateOption option = OperateOption.create();
            String viewSchemeNumber = (String) map.get("viewschemanumber");
            // These five job parameters are handed unchanged to the saveview operation as option
            // variables; a missing map entry passes null.
            option.setVariableValue("viewschemanumber", viewSchemeNumber);
            option.setVariableValue("accountingsys_id", (String) map.get("accountingsys_id"));
            option.setVariableValue("rootnode", (String) map.get("rootnode"));
            option.setVariableValue("savenode", (String) map.get("savenode"));
            option.setVariableValue("deletenode", (String) map.get("deletenode"));
            this.feedbackProgress(10, ResManager
                    .loadKDString("正在执行结账组织视图同步。", "SaveCheckoutViewTask_2", "fi-fcc-business", new Object[0]), null);
            DynamicObject newView = BusinessDataServiceHelper.newDynamicObject("fcc_checkout_view");
            DynamicObjectType viewType = viewObj.getDynamicObjectType();
            // Every property value is copied from the deserialized object onto a new object of the
            // same entity, so the operation receives an object created by the business data
            // service instead of the deserialized instance.
            viewType.getProperties().forEach(p -> p.setValue(newView, p.getValue(viewObj)));
            OperationResult result = OperationServiceHelper
                    .executeOperate("saveview", "fcc_checkout_view",
                            new DynamicObject[] {newView}, option);
            // 处理异常
            if (!result.isSuccess()) {
                // The operation result is checked before the multilingual rows are rewritten, so a
                // failed save leaves them as they were. Messages are joined with commas and the
                // trailing comma is removed, so errors A and B give A,B. With no detail entries,
                // the result's own message is used instead.
                StringBuilder error = new StringBuilder(32);
                List<IOperateInfo> errors = result.getAllErrorOrValidateInfo();
                for (IOperateInfo errorInfo : errors) {
                    error.append(errorInfo.getMessage()).append(",");
                }

                if (errors.size() > 0) {
                    error.delete(error.length() - 1, error.length());
                }

                if (error.length() == 0) {
                    error.append(result.getMessage());
                }

                String err = error.toString();
                if (StringUtils.isNotEmpty(err)) {
                    logger.warn("结账组织视图保存异常", err);
                    String msg = ResManager
                            .loadKDString("结账组织视图保存异常。", "SaveCheckoutViewTask_5", "fi-fcc-business", new Object[0]);
                    throw new KDBizException(msg + err);
                }

                // A failed result with no message text at all ends the task without throwing.
                return;
            }
            // 处理多语言
            LocaleDynamicObjectCollection multilanguagetext =
                    (LocaleDynamicObjectCollection) newView.get("multilanguagetext");
            // The locale collection's type gets the view's database route key, so the multilingual
            // rows are written through the same route as the view.
            multilanguagetext.getDynamicObjectType().setDBRouteKey(viewType.getDBRouteKey());
            // 逐个属性重新赋值多语言字段
            multilanguagetext.forEach(localeObj -> {
                multilanguagetext.getDynamicObjectType().getProperties().forEach(p -> {
                    Object value = p.getValue(localeObj);
                    // Setting null and then the original value leaves each field's content
                    // unchanged while passing every property through its setter before the save.
                    p.setValue(localeObj, null);
                    p.setValue(localeObj, value);
                });
            });
            // The delete, the save and the relink run in one transaction, so a failure rolls back
            // the delete instead of losing the old rows.
            try (TXHandle tx = TX.requiresNew()) {
                try {
                    // 清除原来所有的多语
                    DB.execute(DBRoute.of("fi"), "delete from t_fcc_checkout_view_l where fid = ?",
                            new Object[] {newView.getPkValue()});
                    // 新增多语
                    Object[] multexts = SaveServiceHelper
                            .save(multilanguagetext.getDynamicObjectType(), multilanguagetext.toArray());
                    // Because the delete runs before the save, the rows saved just above are the
                    // only ones left for this view; their primary keys are collected so the update
                    // below targets exactly those rows.
                    List<Object> pks = Stream.of(multexts).map(multext -> ((DynamicObject) multext).getPkValue())
                            .collect(Collectors.toList());
                    // 将新增多语关联到视图
                    SqlBuilder sb = new SqlBuilder();
                    // The update points fid at the view's primary key for rows whose fpkid is among
                    // the saved keys; for example, three locale rows give an IN list of three keys.
                    sb.append("update t_fcc_checkout_view_l set fid = ? where ", new Object[] {newView.getPkValue()});
                    sb.appendIn("fpkid", pks);
                    DB.execute(DBRoute.of("fi"), sb);
                    tx.commit();
                } catch (Exception e) {
                    tx.markRollback();
                    throw e;
                }
            }
        } catch (KDBizException e) {
            throw e;
        } catch (Exception e) {
            // Every other exception from the block ends here and is rethrown as a KDBizException
            // carrying the localized prefix and ThrowableHelper's text of the cause.
            logger.warn("结账组织视图保存异常", e);
            String msg = ResManager
                    .loadKDString("结账组织视图保存异常。", "SaveCheckoutViewTask_5", "fi-fcc-business", new Object[0]);
            throw new KDBizException(msg + ThrowableHelper.toString(e));
        }
    }
}
