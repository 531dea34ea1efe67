/*
 * Copies a checkout plan in the background and reports progress for a scheduled job. execute
 * rebuilds the plan from the serialized "model" parameter. It passes the plan to a
 * SaveCopiedPlanTask, run once on a thread pool, together with an OperateOption carrying sourcePk,
 * afterCopyConfirm and this job's taskId. It then polls the "fcc" app cache for task counters and
 * an error text, all keyed by a prefix plus taskId. SaveCopiedPlanTask marks the job stopped when
 * its save ends, which ends the poll loop through isStop(), and any error it cached is then raised
 * here as a KDBizException.
 */
package kd.fi.fcc.business.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.bos.util.StringUtils;
import kd.fi.iep.util.ThrowableHelper;

public class CopyCheckoutPlanTask extends AbstractTask{

	private static final Log logger = LogFactory.getLog(CopyCheckoutPlanTask.class);
	
	@Override
	public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
		try {
			feedbackProgress(1, ResManager.loadKDString("正在执行结账计划复制", "CopyCheckoutPlanTask_1", "fi-fcc-business",  new Object[0]), null);
			
			DynamicObjectSerializationBinder sb = new DynamicObjectSerializationBinder(MetadataServiceHelper.getDataEntityType("fcc_checkout_plan"));
			// Includes properties that are not database columns when deserializing, so those
			// values also reach the copied plan.
			sb.setOnlyDbProperty(false);
			DcJsonSerializer ser = new DcJsonSerializer(sb);
			DynamicObject planObj = (DynamicObject)ser.deserializeFromString((String)params.get("model"), null);
			OperateOption option = OperateOption.create();
			option.setVariableValue("sourcePk", (String)params.get("sourcePk"));
			option.setVariableValue("afterCopyConfirm", (String)params.get("afterCopyConfirm"));
			// SaveCopiedPlanTask reads taskid back from this option to build its error key and to
			// stop this job, so it must be set before the task is submitted.
			option.setVariableValue("taskid", this.taskId);
			ThreadPools.executeOnce("CopyCheckoutPlanTask", new SaveCopiedPlanTask(RequestContext.get(), planObj, option));
			
			feedbackProgress(2, ResManager.loadKDString("正在执行计划相关流程复制。", "CopyCheckoutPlanTask_2", "fi-fcc-business", new Object[0]), null);
			// 3600 rounds of 500 ms cap the wait at about 30 minutes.
			int loopTimes = 60 * 60;
			IAppCache cache = AppCache.get("fcc");
			int totalTask = -1;
			int finishTask = 0;
			// 轮询缓存中的复制进度
			while(!isStop() && loopTimes > 0) {
				Thread.sleep(500);
				loopTimes--;
				// The total is read once and then removed from the cache; until it appears, each
				// round is skipped.
				if(totalTask <= 0) {
					String totalTaskStr = cache.get("CopyCheckoutPlanTask_totalTask"+this.taskId, String.class);
					if(StringUtils.isEmpty(totalTaskStr)) {
						continue;
					}
					totalTask = Integer.parseInt(totalTaskStr);
					cache.remove("CopyCheckoutPlanTask_totalTask"+this.taskId);
				}
				String finishTaskStr = cache.get("CopyCheckoutPlanTask_finishTask"+this.taskId, String.class);
				if(StringUtils.isEmpty(finishTaskStr)) {
					continue;
				}
				finishTask = Integer.parseInt(finishTaskStr);
				// The loop is done once the finished count reaches the total.
				if(finishTask >= totalTask)  {
					break;
				}
				// Progress steps 2 to 100 are split over the copied tasks; for example, 5 of 10
				// finished gives 2 + 5*98/10 = 51.
				feedbackProgress(2+finishTask*98/totalTask, String.format(ResManager.loadKDString("正在执行计划相关流程任务复制，已复制任务数“%1$d”，任务总数“%2$d”。", 
						"CopyCheckoutPlanTask_3", "fi-fcc-business",  new Object[0]), finishTask, totalTask), null);	
			}
			// Only when the wait ran out: the finished count is read once more, and the job fails
			// with a timeout if it is still below the total or no total was ever reported.
			if(loopTimes<=0) {
				String finishTaskStr = cache.get("CopyCheckoutPlanTask_finishTask"+this.taskId, String.class);
				if(StringUtils.isEmpty(finishTaskStr)) {
					finishTask = 0;
				} else {
					finishTask = Integer.parseInt(finishTaskStr);
				}
				if(totalTask < 0 || finishTask < totalTask) {
					throw new KDBizException(ResManager.loadKDString("执行计划相关流程任务复制超时，请稍后检查复制是否完成。", 
								"CopyCheckoutPlanTask_4", "fi-fcc-business",  new Object[0]));
				}
			}
			// This is also reached when the loop ended through isStop(), so an error cached by
			// SaveCopiedPlanTask is reported even if the counters never finished.
			String error = cache.get("CopyCheckoutPlanTask_error"+this.taskId, String.class);
			if(StringUtils.isNotEmpty(error)) {
				logger.warn("结账计划复制异常", error);
				String msg = ResManager.loadKDString("结账计划复制异常", 
						"CopyCheckoutPlanTask_5", "fi-fcc-business",  new Object[0]);
				throw new KDBizException(msg + error);
			}
		} catch (KDBizException e) {
			throw e;
		} catch (Exception e) {
			// Every other failure, such as an interrupted sleep, is logged and rethrown as a
			// KDBizException with its stack text.
			logger.warn("结账计划复制异常", e);
			String msg = ResManager.loadKDString("结账计划复制异常", 
					"CopyCheckoutPlanTask_5", "fi-fcc-business",  new Object[0]);
			throw new KDBizException(msg + ThrowableHelper.toString(e));
		} finally {
			// The counter and error keys are cleared whatever the outcome; the total key is
			// removed when it is first read.
			IAppCache cache = AppCache.get("fcc");
			cache.remove("CopyCheckoutPlanTask_finishTask"+ this.taskId);
			cache.remove("CopyCheckoutPlanTask_error"+ this.taskId);
		}
		
		
	}

}
