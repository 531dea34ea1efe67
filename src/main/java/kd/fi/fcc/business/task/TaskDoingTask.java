/*
 * Scheduled job that moves manual checkout tasks from not started to in progress once their start
 * time has come and all their predecessor tasks are done. It runs only when the manualtask
 * application parameter is true. It loads released or partly released month-end plans for the
 * current and previous month, and for each plan loads the released flow details of the leaf
 * organizations in the plan's view. Predecessor links come from fcc_checkout_pretasks, keyed by
 * task row id, and are checked recursively against statuses within the same flow. Changed flows
 * are saved in one call, or in separate transactions of 999 when a plan has at least 999 flows.
 */
package kd.fi.fcc.business.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.param.AppParam;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.fi.fcc.common.enums.CheckoutCycleEnum;
import kd.fi.fcc.common.enums.CheckoutFlowStatusEnum;
import kd.fi.fcc.common.enums.CheckoutPlanStatusEnum;
import kd.fi.fcc.common.enums.TaskStatusEnum;
import kd.fi.fcc.common.enums.TaskTypeEnum;
import kd.fi.fcc.common.utils.CheckOutViewUtil;

/**
 * 手工任务定时更新任务执行状态调度任务
 *
 */
public class TaskDoingTask extends AbstractTask {
    private static final Log logger = LogFactory.getLog(TaskDoingTask.class);
    private static final String MANUAL_TASK = "manualtask";

    @SuppressWarnings("unchecked")
	@Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
    	logger.info("TaskDoingTask:调度作业参数：" + map);
    	// dimension may arrive as any object and is compared as text; only the exact string true
    	// selects the current moment as the cut-off.
    	Object obj = map.get("dimension");
    	String dimension = null;
    	if (null != obj) {
    		dimension = obj.toString();
    	}
    	long orgId = OrgUnitServiceHelper.getRootOrgId();
    	AppParam param = new AppParam("44W6RTUA4SKG", orgId);
    	Boolean manualTask = (Boolean) SystemParamServiceHelper.loadAppParameterFromCache(param, MANUAL_TASK);
        // A null parameter value counts as off, so the job does nothing.
        if (manualTask != null && manualTask) {
        	//dimension为true时取当前时间，否则取当日结束时间
            Date currentDate;
            if ("true".equals(dimension)) {
            	currentDate = new Date();
            } else {
                // With the end of today as the cut-off, every task whose start time falls anywhere
                // today already qualifies.
                currentDate = getCurrentDayDate();
            }

            //查询本月及上月已发布的月末结账计划
            Set<String> planStatus = new HashSet<>();
            planStatus.add(CheckoutPlanStatusEnum.RELEASE.getType());
            planStatus.add(CheckoutPlanStatusEnum.PARTRELEASE.getType());
            QFilter planFilter = new QFilter("planstatus", "in", planStatus);
            planFilter.and("method", "=", CheckoutCycleEnum.MONTH_END.getValue());
            // The month filter is built from the cut-off date. A cut-off in the middle of a month
            // matches plans dated the first of that month and the first of the month before.
            Date currentMonth = getCurrentMonth(currentDate);
			Date lastMonth = getLastMonth(currentMonth);
            planFilter.and("month", "in", new Date[] {currentMonth, lastMonth});
            Map<Object, DynamicObject> plans = BusinessDataServiceHelper.loadFromCache("fcc_checkout_plan", "id, planstatus, startdate,enddate", new QFilter[] { planFilter});
            if (plans == null || plans.size() == 0) {
                return;
            }
            Set<Object> planIds = plans.keySet();
            logger.info("TaskDoingTask:涉及计划：" + planIds);
            for (Object planId : planIds) {
            	//查询计划中预置的组织树叶子节点
            	long viewId = CheckOutViewUtil.getView((Long) planId);
            	List<Long> allLeafOrgIds = CheckOutViewUtil.getAllLeaveOrgs(viewId);
            	QFilter flowFilter = new QFilter("plan", "=", planId);
        		flowFilter.and("org", "in", allLeafOrgIds);
        		flowFilter.and("flowstatus", "=", CheckoutFlowStatusEnum.release.getType());
        		DynamicObject[] flowDetails = BusinessDataServiceHelper.load("fcc_checkout_flow_detail", "id,plan,taskentry.tasknumber,taskentry.taskstatus,taskentry.starttime,taskentry.endtime,taskentry.truestarttime,taskentry.trueendtime", new QFilter[] { flowFilter});
        		if(flowDetails == null || flowDetails.length == 0) {
        			continue;
        		}
        		
        		int length = flowDetails.length;
        		List<DynamicObject> list = new ArrayList<> (10);
                boolean batchSave = false;
        		// Plans with 999 or more flows switch to batch saving, where changed flows are
        		// collected and saved 999 at a time in separate transactions; smaller plans are
        		// saved in one call at the end.
        		if (length >= 999) {
        			batchSave = true;
        		}
        		// 查询流程的前置任务关系
        		List<Long> flowIds = Arrays.stream(flowDetails).map(flow -> flow.getLong("id")).collect(Collectors.toList());
				// Predecessor lists are loaded once for all flows of the plan, keyed by task row
				// id.
				Map<Long,List<Long>> idToPreIds = getIdToPreIdsByFlow(flowIds);
        		
        		for (DynamicObject flow : flowDetails) {
        			DynamicObjectCollection tasks = flow.getDynamicObjectCollection("taskentry");
        			// Flows without task rows are skipped, and in batch mode they are not added to
        			// the save list.
        			if(tasks == null || tasks.size() == 0)
        				continue;
        			
        			// Status and actual end time are indexed by task row id for the whole flow
        			// first, so predecessor checks see the loaded statuses, not the ones changed
        			// later in this loop.
        			Map<Long,String> idToStatus = new HashMap<> (10);
        			Map<Long,Date> idToEndDate = new HashMap<> (10);
        			for (DynamicObject task : tasks) {
        				idToStatus.put(task.getLong("id"), task.getString("taskstatus"));
        				if (task.getDate("trueendtime") == null)
        					continue;
        				idToEndDate.put(task.getLong("id"), task.getDate("trueendtime"));
        			}
        			for (DynamicObject task : tasks) {
        				long id = task.getLong("id");
        				String taskStatus = task.getString("taskstatus");
        				Date startDate = task.getDate("starttime");
        				Date trueEndDate = task.getDate("trueendtime");
        				DynamicObject taskDynamicObject = task.getDynamicObject("tasknumber");
        				
        				// Only rows whose task definition has the manual task type are considered;
        				// other rows are left as loaded.
        				if(taskDynamicObject.getString("tasktype").equals(TaskTypeEnum.MANUAL_TASKS.getType())) {
        					if (TaskStatusEnum.NOT_START.getType().equals(taskStatus)) { //未开始状态
        						//校验前置任务的执行状态
                                boolean hasNotDone = checkPreTasksStatus(id, idToPreIds, idToStatus);
                                //前置任务未完成或未到开始日期，则跳过当前任务
                                if (hasNotDone || startDate.after(currentDate)) {
                                    continue;
                                }
                                //前置任务已完成且已到开始日期，置为进行中
                                task.set("taskstatus", TaskStatusEnum.DOING.getType());
                                //已有实际结束日期则不再填入实际开始日期
                                if (trueEndDate != null) {
									continue;
								}
								// The actual start time becomes the latest actual end among the
								// predecessors, or the planned start time when the task has no
								// predecessor list.
								Date lastEndDate = getLastEndTime(id, idToPreIds, idToEndDate);
                                if (lastEndDate == null) {
                                	task.set("truestarttime", startDate);
                                } else {
                                	task.set("truestarttime", lastEndDate);
                                }
        					}
        				}
        			}
        			
        			// In batch mode a flow is queued after its rows are processed. doSave clears
        			// the list on success, so 2500 flows are saved as 999, then 999, then the
        			// final 502 after the loop.
        			if(batchSave) {
        				list.add(flow);
        				if (list.size() >= 999) {
        					doSave(list);
        				}
        			}
        		}
        		if (list.size() > 0) {
        			doSave(list);
        		}
        		if (!batchSave) {
        			// Below the threshold, all loaded flows are saved together, including those
        			// whose rows were not changed.
        			SaveServiceHelper.save(flowDetails);
        		}
        	}
        }
    }
    
    /**
     * Returns null only when the task has no predecessor list. Otherwise the search starts at the
     * epoch and keeps the latest non-null actual end; predecessors ending on the 3rd and the 5th
     * give the 5th.
     */
    private Date getLastEndTime(long id, Map<Long, List<Long>> idToPreIds, Map<Long, Date> idToEndDate) {
		List<Long> preIds = idToPreIds.get(id);
		if (preIds == null || preIds.size() == 0) {
			return null;
		}
		//取前置任务中最晚的实际结束时间
		Date lastEndTime = new Date(0L);
		for (Long preId : preIds) {
			Date endTime = idToEndDate.get(preId);
			if (endTime != null && lastEndTime.before(endTime)) {
				lastEndTime = endTime;
			}
		}
		return lastEndTime;
	}

	/**
	 * Returns true as soon as any predecessor, direct or transitive, lacks the done status. A
	 * predecessor id missing from idToStatus has a null status and also counts as not done. If A
	 * depends on B and B on C, a done B still fails when C is in progress.
	 */
	private boolean checkPreTasksStatus(Long id, Map<Long, List<Long>> idToPreIds, Map<Long, String> idToStatus) {
		List<Long> preIds = idToPreIds.get(id);
		if (preIds == null || preIds.size() == 0)
			return false;
    	
    	for (Long preId : preIds) {
    		if(!TaskStatusEnum.DONE.getType().equals(idToStatus.get(preId)))
        		return true;
    		if (checkPreTasksStatus(preId, idToPreIds,idToStatus))
    			return true;
    	}
		return false;
	}

	private Map<Long, List<Long>> getIdToPreIdsByFlow(List<Long> flowIds) {
		// All predecessor records for the given flows are loaded in one query.
		DynamicObject[] preTaskByFlows = BusinessDataServiceHelper.load("fcc_checkout_pretasks", "flowid,taskrowid,entryentity.othertaskid",
				new QFilter("flowid", "in", flowIds).toArray());
		Map<Long, List<Long>> idToPreIds = new HashMap<>();
		if (preTaskByFlows.length > 0) {
			// Grouping by flow id does not change the result. Each record puts its othertaskid
			// list under its taskrowid, and a later record with the same taskrowid replaces the
			// earlier list.
			Map<Long, List<DynamicObject>> groupByFlowId = Arrays.stream(preTaskByFlows).collect(Collectors.groupingBy(preTaskByFlow -> preTaskByFlow.getLong("flowid")));
			for (Map.Entry<Long, List<DynamicObject>> listEntry : groupByFlowId.entrySet()) {
				List<DynamicObject> listEntryValue = listEntry.getValue();
				if(listEntryValue != null && listEntryValue.size() != 0) {
					for(DynamicObject dynamicObject : listEntryValue) {
						DynamicObjectCollection collection = dynamicObject.getDynamicObjectCollection("entryentity");
						List<Long> preIds = collection.stream().map(entry -> entry.getLong("othertaskid")).collect(Collectors.toList());
						idToPreIds.put(dynamicObject.getLong("taskrowid"), preIds);
					}
				}
			}
		}
		return idToPreIds;
	}

	private void doSave(List<DynamicObject> list) {
		// Each batch runs in its own new transaction. On success it commits and empties the list;
		// on failure it marks rollback and rethrows, which stops the job for the remaining flows.
		try (TXHandle requiresNew = TX.requiresNew()) {
        	try {
        		SaveServiceHelper.save(list.toArray(new DynamicObject[0]));
				requiresNew.commit();
				list.clear();
			} catch (Exception e) {
				logger.info("TaskDoingTask：手工任务定时更新任务执行状态保存失败。");
        		requiresNew.markRollback();
        		throw e;
            }
		}
	}

	/**
	 * Moves the date to the first day of its month at 00:00:00.000, the form in which plan months
	 * are matched.
	 */
	private Date getCurrentMonth(Date currentDate) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(currentDate);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}
	/**
	 * Steps back one calendar month, so the first day of a year's first month becomes the first
	 * day of the previous year's last month.
	 */
	private Date getLastMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.MONTH, -1);
		return cal.getTime();
	}
	
	/**
	 * Returns today at 23:59:59.000 in the default time zone, taking today from the system clock.
	 */
	private Date getCurrentDayDate() {
		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}
}
