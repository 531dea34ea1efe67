/*
 * Runs the plan save for CopyCheckoutPlanTask on a pool thread. It copies every property of the
 * deserialized plan into a new fcc_checkout_plan object and runs the "save" operation with the
 * passed option. It reports the outcome back only through the "fcc" app cache and the job's stop
 * flag.
 */
package kd.fi.fcc.business.task;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.ExecutorService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.iep.util.ThrowableHelper;

class SaveCopiedPlanTask implements Runnable{
	
	private static final Log logger = LogFactory.getLog(SaveCopiedPlanTask.class);

	private RequestContext rc;
	private DynamicObject planObj;
	private OperateOption option;
	
	public SaveCopiedPlanTask(RequestContext rc, DynamicObject planObj, OperateOption option) {
		super();
		this.rc = rc;
		this.planObj = planObj;
		this.option = option;
	}

	@Override
	public void run() {
		// Installs the caller's request context on this pool thread before any service call.
		RequestContext.copyAndSet(rc);
		String taskid = option.getVariableValue("taskid");
		OperationResult result = null;
		try {
			DynamicObject newPlan = BusinessDataServiceHelper.newDynamicObject("fcc_checkout_plan");
			DynamicObjectType dt = this.planObj.getDynamicObjectType();
			// Copies raw values property by property, using the deserialized plan's type, into the
			// new object.
			dt.getProperties().forEach(p->{
				p.setValueFast(newPlan, p.getValueFast(this.planObj));
			});
			result = OperationServiceHelper.executeOperate("save", "fcc_checkout_plan",
					new DynamicObject[] { newPlan }, option);
			if(!result.isSuccess()) {
				StringBuffer error = new StringBuffer();
				// Joins the messages with commas and removes the trailing comma; for example,
				// errors "a" and "b" give "a,b".
				List<IOperateInfo> errors = result.getAllErrorOrValidateInfo();
				for(IOperateInfo errorInfo : errors) {
					error.append(errorInfo.getMessage()).append(",");
				}
				if(errors.size() > 0) {
					error.delete(error.length() - 1, error.length());
				}
				IAppCache cache = AppCache.get("fcc");
				cache.put("CopyCheckoutPlanTask_error"+taskid, error.toString());
			}
			
		} catch (Exception e) {
			IAppCache cache = AppCache.get("fcc");
			// Writes the same error key that CopyCheckoutPlanTask reads after polling.
			cache.put("CopyCheckoutPlanTask_error"+taskid, ThrowableHelper.toString(e));
			return;
		} finally {
			// Runs on success, on failure and after the early return, so the polling job always
			// sees isStop() and stops waiting.
			ExecutorService.getInstance().getObjectFactory().getTaskDao().setStop(taskid);
		}
	}

}
