/*
 * Executes a scheduled batch of checkout task entries, passed in as maps, by calling the
 * integration services configured on each entry's task and recording what happened. execute first
 * orders the entries with sortTaskEntry and then hands each one to doExecuteBusiness. That method
 * skips an entry while any prerequisite task row is not DONE, marks it DOING, runs its services in
 * the order sortServices gives, and writes the final flow status. Each run of an entry's services
 * ends in one fcc_execute_task_log record, built by writeTaskLog from the per-service result maps.
 * The per-row outcomes and timing maps are sent back to the scheduler as one custom-data payload
 * through feedbackResult.
 */
package kd.fi.fcc.business.task;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.JSONUtils;
import kd.fi.fcc.business.dto.FccServiceBizData;
import kd.fi.fcc.business.dto.FccServiceContext;
import kd.fi.fcc.business.dto.FccServiceResult;
import kd.fi.fcc.business.helper.CheckOutTaskHelper;
import kd.fi.fcc.business.helper.FccExecuteServiceHelper;
import kd.fi.fcc.common.enums.AsynchronousStatusEnum;
import kd.fi.fcc.common.enums.FccExecuteStatusEnum;
import kd.fi.fcc.common.enums.TaskStatusEnum;
import kd.fi.fcc.common.utils.FccStringUtils;
import kd.fi.fcc.common.utils.HasCycleUtils;

import org.apache.commons.lang.exception.ExceptionUtils;

/***
 * 适配的调度任务逻辑定义
 *
 */
public class ProgramTask extends AbstractTask {
    private static final Log log = LogFactory.getLog(ProgramTask.class);
    /**
     * Entity that holds, per flow and task row, the other task rows that must finish first. It is
     * read both when ordering the batch and when deciding whether an entry may run.
     */
    private static final String FCC_CHECKOUT_PRETASKS = "fcc_checkout_pretasks";
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        log.info("ProgramTask.execute...开始执行。");
        feedbackProgress(0, ResManager.loadKDString("开始执行程序任务", "ProgramTask_3", "fi-fcc-business", new Object[0]), null);
        int totalCount = 0;
        int successCount = 0;
        List<Integer> successRows = new ArrayList<>();
        List<Integer> failedRows = new ArrayList<>();
        List<Integer> warnRows = new ArrayList<>();
        // Keyed by the entry's rowNum; each value is the map doExecuteBusiness returned, holding
        // startTime, endTime and returnResult.
        Map<Integer, Map<String, Object>> dateMap = new HashMap<>(16);
        // Stays empty unless a KDBizException escapes the loop; other exceptions are only logged.
        String errorMessage = "";
        try {
            @SuppressWarnings("unchecked")
            List<Map> taskentryList = (List<Map>) params.get("dynamicObjects");
            // Entries tied together by prerequisite settings come first, in dependency order;
            // every other entry keeps its incoming relative order after them.
            List<Map> sortedTaskEntryList = sortTaskEntry(taskentryList);
            logInfo("taskentry:" + JSONUtils.toString(sortedTaskEntryList));
            totalCount = sortedTaskEntryList.size();
            if (CollectionUtils.isNotEmpty(sortedTaskEntryList)) {
                for (int i = 0; i < totalCount; i++) {
                    long nextTime = i + 1;
                    String desc = String.format(ResManager.loadKDString("开始进行第%1$s / %2$s次同步",
                        "ProgramTask_4",
                        "fi-fcc-business",
                        new Object[0]), nextTime, totalCount);
                    // Progress is reported before the entry runs, so with 4 entries the values
                    // sent are 0, 25, 50 and 75.
                    int progress = 100 * i / totalCount;
                    feedbackProgress(progress, desc, null);
                    // A stop request is checked only between entries, never in the middle of one.
                    if (isStop()) {
                        stop();
                    }
                    Map map = sortedTaskEntryList.get(i);
                    Map<String, Object> businessMap = doExecuteBusiness(map);
                    // null means a prerequisite task row was not yet DONE. The entry is left
                    // untouched and appears in none of the row lists and not in dateMap.
                    if (null == businessMap) {
                        continue;
                    }
                    // A missing returnResult counts as success. Any value other than success,
                    // failed or warn is still stored in dateMap but lands in none of the row
                    // lists.
                    String result = (String) businessMap.getOrDefault("returnResult", "success");
                    int rowNum = (int) map.get("rowNum");
                    dateMap.put(rowNum, businessMap);
                    // Only entries that end in success are counted, so feedbackResult reports
                    // skipped, failed, warned and unreached entries in failureCount.
                    if (result.equals("success")) {
                        successCount++;
                        successRows.add(rowNum);
                    }else if (result.equals("failed")){
                        failedRows.add(rowNum);
                    } else if ("warn".equals(result)) {
                        warnRows.add(rowNum);
                    }
                }
            }
        } catch (KDBizException kdBizException) {
            logError("ProgramTask execute occur kdBizException, error info:" + ExceptionUtils.getFullStackTrace(kdBizException));
            // Only a KDBizException's message reaches the scheduler as errorMessage.
            errorMessage = kdBizException.getMessage();
        } catch (Exception e) {
            logError("ProgramTask execute occur exception, error info:" + ExceptionUtils.getFullStackTrace(e));
        }
        // Runs on every path, including after an exception, so the scheduler always receives a
        // result.
        feedbackResult(totalCount, successCount, successRows, failedRows, warnRows, errorMessage, dateMap);
    }
    /**
     * Packs the run's counters and row lists into one map sent through feedbackCustomdata.
     * failureCount is derived as totalCount minus successCount, not taken from the size of
     * failedRows.
     */
    private void feedbackResult(int totalCount, int successCount, List<Integer> successRows, List<Integer> failedRows, List<Integer> warnRows,
                                String errorMessage, Map<Integer, Map<String, Object>> dateMap) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("successCount", successCount);
        result.put("failureCount", totalCount - successCount);
        result.put("successRows",successRows);
        result.put("failedRows", failedRows);
        result.put("warnRows", warnRows);
        result.put("errorMessage", errorMessage);
        result.put("dateMap",dateMap);
        feedbackCustomdata(result);
    }
    /**
     * 打印调度记录
     *
     * @param infoLog
     */
    private void logInfo(String infoLog) {
        // The level check skips the call when info logging is off; the message string has already
        // been built by the caller.
        if (log.isInfoEnabled()) {
            log.info(infoLog);
        }
    }

    private void logError(String errorLog) {
        if (log.isErrorEnabled()) {
            log.error(errorLog);
        }
    }
    /**
     * 迭代任务进行确认逻辑
     *
     * @param taskentry 钩稽任务实体
     * @return 反馈结果映射表
     */
    private Map<String, Object> doExecuteBusiness(Map taskentry) {
        // returnMap becomes the entry's dateMap value in execute. returnResult starts as success
        // and is only ever changed to warn or failed.
        Map<String, Object> returnMap= new HashMap<>(16);
        String returnResult= "success";
        Long entryId = (Long) taskentry.get("entryId");
        // Taken before any work and used as the log's startdate; the log's enddate is taken later,
        // when writeTaskLog runs.
        Date currentDate = new Date(System.currentTimeMillis());
        // Holds one map per service that was called or found disabled, in run order. writeTaskLog
        // turns each map into a log detail row.
        List<Map<String, Object>> logsList = new ArrayList<>(2);
        try {
            Date startTime= new Date();
            returnMap.put("startTime", startTime);
            Long taskId = (Long) taskentry.get("taskId");
            String eorg = (String) taskentry.get("eorg");
            // Going through toString lets ebizorgid arrive either as a number or as text and still
            // become a Long.
            Long eBizOrgId = Long.valueOf(taskentry.get("ebizorgid").toString());
            String ebizorg = (String) taskentry.get("ebizorg");
            String group = (String) taskentry.get("group");
            // For the KDIERP group the business id is read from kdbizid instead of bizid; it is
            // later lowercased and sent as the service's app id.
            String bizid = StringUtils.equals("KDIERP",group) ? (String) taskentry.get("kdbizid") : (String) taskentry.get("bizid");
            String bizbooktype = (String)taskentry.get("bizbooktype");
            String startDate = (String) taskentry.get("startdate");
            String endDate = (String) taskentry.get("enddate");
            String periodName = (String) taskentry.get("periodname");
            Long checkFlowId =(Long) taskentry.get("checkoutflowid");
            // 先通过前置任务设置来判断同一个流程是否有前置任务设置，如果有前置任务设置不为空，再判断相应的前置任务是否完成
            // 如果存在没执行的前置任务，则不能执行
            QFilter taskRowFilter = new QFilter("taskrowid", "=", entryId);
            QFilter flowFilter = new QFilter("flowid", "=", checkFlowId);
            // Only the prerequisite setting for this exact task row within this flow is consulted.
            DynamicObject preTask = BusinessDataServiceHelper.loadSingle(FCC_CHECKOUT_PRETASKS, "taskrowid, entryentity, entryentity.othertaskid", new QFilter[]{taskRowFilter, flowFilter});
            boolean existsPreTaskNotDone = false;
            if (null != preTask) {
                DynamicObjectCollection preTaskCollection = preTask.getDynamicObjectCollection("entryentity");
                if (null != preTaskCollection && preTaskCollection.size() > 0) {
                    List<Long> preIdList = new ArrayList<>(1);
                    for (DynamicObject task : preTaskCollection) {
                        Long preId = task.getLong("othertaskid");
                        preIdList.add(preId);
                    }
                    // Builds the IN list text. For ids 11 and 12 the loop gives "(11,12," and
                    // dropping the last comma yields "(11,12)". The collection is known to be
                    // non-empty here, so there is always a trailing comma to remove.
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("(");
                    for (Long id : preIdList) {
                        stringBuilder.append(id).append(",");
                    }
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1).append(")");
                    String sqlInStr = stringBuilder.toString();
                    String sql = "SELECT ftaskstatus FROM t_fcc_checkflow_det_entry WHERE fentryid in " + sqlInStr;
                    // try-with-resources closes the DataSet even when the loop breaks early.
                    try (DataSet status = DB.queryDataSet("ProgramTask.doExecuteBusiness", DBRoute.of("fi"), sql)) {
                        for (Row data : status) {
                            String ftaskstatus = (String) data.get("ftaskstatus");
                            // Any status other than DONE, including null, blocks the entry; the
                            // first such row is enough.
                            if (!StringUtils.equals(TaskStatusEnum.DONE.getType(), ftaskstatus)) {
                                // 执行前置任务不为完成则不执行
                                existsPreTaskNotDone = true;
                                break;
                            }
                        }
                    }
                }
            }
            // Returning before any status write leaves the entry as it was, so a later run can
            // pick it up once its prerequisites finish.
            if (existsPreTaskNotDone) {
                return null;
            }
            // The new start time is passed only when no truestarttime is recorded yet, so a rerun
            // keeps the first actual start.
            Object trueStartTime = taskentry.get("truestarttime");
            // 修改状态 执行中
            if (null == trueStartTime) {
                CheckOutTaskHelper.writeTaskFlowStatus(entryId, TaskStatusEnum.DOING.getType(), startTime, null);
            }else {
                CheckOutTaskHelper.writeTaskFlowStatus(entryId, TaskStatusEnum.DOING.getType(), null, null);
            }

            QFilter qFilter = new QFilter("id", "=", taskId);
            // Loads, through the cache, every service, parameter and tenant field used below. A
            // missing task or any failure here ends in the outer catch, which marks the entry
            // failed.
            DynamicObject fcc_checkout_task = BusinessDataServiceHelper.loadSingleFromCache("fcc_checkout_task", "id,entryentity,entryentity.service,entryentity.preservice," +
                "entryentity.service.serviceinterface,entryentity.service.servicemethod,entryentity.service.paramentry,entryentity.service.paramentry.datatype,entryentity.service.paramentry.paramnumber," +
                "entryentity.service.paramentry.bizapp,entryentity.service.paramentry.bizcloud,entryentity.service.enable,entryentity.service.paramentry.datatype,entryentity.service.paramentry.paramnumber," +
                "entryentity.currenttenant,entryentity.service.number,entryentity.service.servicetype,entryentity.service.srcsys,entryentity.service.isasynchronous,entryentity.service.isvid", new QFilter[]{qFilter});
            DynamicObjectCollection entryentity = fcc_checkout_task.getDynamicObjectCollection("entryentity");
            // Services run in the order sortServices derives from each row's preservice links, not
            // in the task's row order.
            List<DynamicObject> sortedServices = sortServices(entryentity);
            List<String> warnList = new ArrayList<>(1);
            // Set if any service in the chain is asynchronous. Such an entry is then not marked
            // DONE here, even when all its services pass.
            boolean isAsynchronous = false;
            for (DynamicObject row : sortedServices) {
                DynamicObject service = row.getDynamicObject("service");
                String enable = row.getString("service.enable");
                Long serviceId = service.getLong("id");
                String serviceinterface = service.getString("serviceinterface");
                String servicemethod = service.getString("servicemethod");
                String appId = service.getString("bizapp.number");
                String cloudId = service.getString("bizcloud.number");
                String number = service.getString("number");
                String serviceType = service.getString("servicetype");
                String srcSys = service.getString("srcsys.number");
                boolean asynchronous = service.getBoolean("isasynchronous");
                String isvId =  service.getString("isvid");
                boolean currentTenant = row.getBoolean("currenttenant");
                if (asynchronous) {
                    isAsynchronous = true;
                }
                // Every service of this entry receives the same org, period, date and app values;
                // only the context object differs per call.
                FccServiceBizData fccServiceBizData = new FccServiceBizData();
                fccServiceBizData.setBizOrg(ebizorg);
                fccServiceBizData.setAppId(bizid.toLowerCase());
                fccServiceBizData.setEndDate(endDate);
                fccServiceBizData.setStartDate(startDate);
                fccServiceBizData.setFinOrg(eorg);
                fccServiceBizData.setPeriodName(periodName);
                fccServiceBizData.setSubAppId(bizbooktype);
                FccServiceContext fccServiceContext = new FccServiceContext();
                // A fresh nonce is made for each call and also becomes the traceid of that
                // service's log row, which links the call to its log.
                String nonce = UUID.randomUUID().toString();
                fccServiceContext.setNonce(nonce);
                fccServiceContext.setServicesId(service.getLong("id"));
                fccServiceContext.setPlanExecuteTaskId(taskId);
                Map<String, Object> paramMaps = new HashMap<>();
                paramMaps.put("fccServiceContext", fccServiceContext);
                paramMaps.put("bizData", fccServiceBizData);
                DynamicObjectCollection paramentry = service.getDynamicObjectCollection("paramentry");
                // Each parameter row adds an entry to paramMaps under its paramnumber, with
                // paramdefault converted by datatype. A paramnumber equal to fccServiceContext or
                // bizData would replace that entry.
                for (DynamicObject subRow : paramentry) {
                    String datatype = subRow.getString("datatype");
                    String paramnumber = subRow.getString("paramnumber");
                    String paramdefault = subRow.getString("paramdefault");
                    Object paramdefaultObj;
                    switch (datatype) {
                        case "string":
                            paramdefaultObj = paramdefault;
                            break;
                        case "int":
                            // A blank or non-numeric default makes valueOf throw, which ends the
                            // whole entry as failed through the outer catch.
                            paramdefaultObj = Integer.valueOf(paramdefault);
                            break;
                        case "long":
                            paramdefaultObj = Long.valueOf(paramdefault);
                            break;
                        case "datetime":
                            // Dates are parsed only as yyyy-MM-dd; a parse failure likewise fails
                            // the whole entry.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            paramdefaultObj = format.parse(paramdefault);
                            break;
                        case "stringArr":
                            // Non-blank text becomes a List of its comma-separated parts, so "a,b"
                            // gives [a, b]. Blank text gives an empty String array instead, so the
                            // parameter's runtime type differs between the two cases.
                            if (StringUtils.isNotBlank(paramdefault)) {
                                String[] strArr = paramdefault.split(",");
                                paramdefaultObj = Arrays.stream(strArr).collect(Collectors.toList());
                            } else {
                                paramdefaultObj = new String[0];
                            }
                            break;
                        // Unknown datatypes pass the raw string through unchanged.
                        default:
                            paramdefaultObj = paramdefault;
                            break;
                    }
                    paramMaps.put(paramnumber, paramdefaultObj);
                }
                Date serviceStartDate = new Date(System.currentTimeMillis());
                FccServiceResult result = new FccServiceResult();
                // enable "0" marks the service as switched off. It is not called, but it gets an
                // ERROR result, which below fails the entry just as a failed call would.
                if (enable.equals("0")) {
                    String localeValue = ((OrmLocaleValue) row.get("service.name")).getLocaleValue();
                    String taskMessage = String.format(ResManager.loadKDString("集成服务“%1$s”已禁用，请联系管理员检查程序集成服务配置。",
                            "ProgramTask_2",
                            "fi-fcc-business",
                            new Object[0]), localeValue);
                    result.setMessage(taskMessage);
                    result.setStatus(FccExecuteStatusEnum.ERROR.getType());
                } else {
                    // Cloud and app numbers are lowercased before the call. Any exception from the
                    // call is turned into an ERROR result here, so it never reaches the outer
                    // catch.
                    try {
                        // 执行集成服务接口
                        result = FccExecuteServiceHelper.executeServiceItem(cloudId.toLowerCase(), appId.toLowerCase(), serviceinterface, servicemethod,
                            srcSys, serviceType, number, eBizOrgId, isvId,paramMaps, currentTenant);
                        log.info("executeItemResult:" + result.toString());
                    } catch (KDBizException kdBizException) {
                        result.setMessage(kdBizException.getMessage());
                        result.setStatus(FccExecuteStatusEnum.ERROR.getType());
                        logError("executeItemResult: exist Exception" + kdBizException.getMessage());
                    } catch (Exception e) {
                        result.setMessage(ExceptionUtils.getFullStackTrace(e));
                        result.setStatus(FccExecuteStatusEnum.ERROR.getType());
                        logError("executeItemResult: exist Exception" + ExceptionUtils.getFullStackTrace(e));
                    }
                }
                Date serviceEndDate = new Date(System.currentTimeMillis());
                // The per-service map is added to logsList before the status check, so the service
                // that stops the chain still appears in the log.
                Map<String, Object> logsMap = new HashMap<>();
                logsMap.put("serviceId", serviceId);
                logsMap.put("startDate", serviceStartDate);
                logsMap.put("asynchronous", asynchronous);
                logsMap.put("endDate", serviceEndDate);
                logsMap.put("result", result);
                logsMap.put("UUID", nonce);
                logsList.add(logsMap);
                // On PASS the loop moves on to the next service. WARN records the warning and also
                // moves on. Any other status marks the flow row FAILED, writes the log and
                // returns, so later services of the chain never run.
                if (!result.getStatus().equals(FccExecuteStatusEnum.PASS.getType())) {
                    Date endTime= new Date();
                    // endTime is refreshed at every service that does not pass, so after several
                    // warnings it holds the time of the last one.
                    returnMap.put("endTime", endTime);
                    if (result.getStatus().equals(FccExecuteStatusEnum.WARN.getType())) {
                        // 警告不跳出
                        returnResult= "warn";
                        returnMap.put("returnResult", returnResult);
                        warnList.add(result.getStatus());
                        continue;
                    } else {
                        // 当程序任务执行出现失败的或警告的，则说明任务执行未达到预期效果不能将单据任务执行明细的任务状态置为完成
                        CheckOutTaskHelper.writeTaskFlowStatus(entryId, TaskStatusEnum.FAILED.getType(), null, null);
                        returnResult= "failed";
                        returnMap.put("returnResult", returnResult);
                        writeTaskLog(taskentry, logsList, returnResult, currentDate, null);
                        return returnMap;
                    }
                }
            }
            // If there was at least one warning and no failure, the log is written and the flow
            // row is set to WARN rather than DONE.
            if (warnList.size() > 0) {
                // 当程序任务执行出现失败的或警告的，则说明任务执行未达到预期效果不能将单据任务执行明细的任务状态置为完成
                writeTaskLog(taskentry, logsList, returnResult, currentDate, null);
                CheckOutTaskHelper.writeTaskFlowStatus(entryId, TaskStatusEnum.WARN.getType(), null, null);
                return returnMap;
            }
            // 记录执行日志
            writeTaskLog(taskentry, logsList, returnResult, currentDate, null);
            Date endTime= new Date();
            returnMap.put("endTime", endTime);
            // With an asynchronous service the flow row stays DOING after the log is written.
            if (!isAsynchronous) {
                CheckOutTaskHelper.writeTaskFlowStatus(entryId, TaskStatusEnum.DONE.getType(), null, endTime);
            }
        } catch (Exception e){
            // Reached by any exception outside a service call, such as a failed load, parameter
            // conversion or status write. The row is set FAILED and the log receives stack trace
            // text as its message.
            Date endTime= new Date();
            returnMap.put("endTime", endTime);
            CheckOutTaskHelper.writeTaskFlowStatus(entryId, TaskStatusEnum.FAILED.getType(), null, null);
            returnResult= "failed";
            returnMap.put("returnResult", returnResult);
            writeTaskLog(taskentry, logsList, returnResult, currentDate, ExceptionUtils.getFullStackTrace(e).substring(0, 255));
            logError("ProgramTask execute occur exception, error info:" + ExceptionUtils.getFullStackTrace(e));
            return returnMap;
        }
        returnMap.put("returnResult", returnResult);
        return returnMap;
    }

    /**
     * Builds and saves one fcc_execute_task_log header for the entry, with one detail row per
     * entry of logsList. The header status is PASS only for result "success"; every other result,
     * "warn" included, ends as ERROR and carries the message of the last service that did not
     * pass.
     */
    private void writeTaskLog(Map taskentry, List<Map<String, Object>> logsList, String result, Date currentDate, String exceptionStr) {
        // 记录执行日志
        List<Long> serviceIdList= new ArrayList<>(2);
        DynamicObject taskLog = BusinessDataServiceHelper.newDynamicObject("fcc_execute_task_log");
        Long entryId = (Long) taskentry.get("entryId");
        taskLog.set("checkflowdetail", entryId);
        Long checkFlowId =(Long) taskentry.get("checkoutflowid");
        // The checkout plan id is read from the flow detail record found by checkoutflowid.
        DynamicObject checkFlow = BusinessDataServiceHelper.loadSingle("fcc_checkout_flow_detail", "plan.id,org.id",
            new QFilter[]{new QFilter("id", "=", checkFlowId)});
        Long checkPlanId = checkFlow.getLong("plan.id");
        taskLog.set("checkoutplan", checkPlanId);
        Long eOrgId = Long.valueOf(taskentry.get("eorgid").toString());
        taskLog.set("eorg", eOrgId);
        Long checkTaskId = (Long) taskentry.get("taskId");
        taskLog.set("checkouttask", checkTaskId);
        Long eBizOrgId = Long.valueOf(taskentry.get("ebizorgid").toString());
        taskLog.set("ebizorg", eBizOrgId);
        String type = (String) taskentry.get("type");
        taskLog.set("type", type);
        String bizBookType = (String) taskentry.get("bizbooktype");
        // bizbooktype is optional; when present, its text is parsed to a Long before it is stored.
        if (null != bizBookType) {
            taskLog.set("bizbooktype", Long.valueOf(bizBookType));
        }
        // Each WARN or failed service row overwrites taskMessage, so the header keeps only the
        // last one, prefixed by the service name when that name was loaded. For example, A warning
        // "x" and then B warning "y" leave "B：y".
        String taskMessage = "";
        if (result.equals("success")) {
            taskLog.set("taskstatus", FccExecuteStatusEnum.PASS.getType());
            taskLog.set("taskmessage",taskMessage);
        }
        taskLog.set("startdate", currentDate);
        Date endDate = new Date(System.currentTimeMillis());
        taskLog.set("enddate", endDate);
        DynamicObjectCollection logEntity = taskLog.getDynamicObjectCollection("entryentity");
        if(null != logsList && logsList.size() > 0) {
            for (Map<String, Object> logMap : logsList) {
                serviceIdList.add((Long) logMap.get("serviceId"));
            }
            // All service names are fetched in one query and used only as message prefixes; a
            // service missing from the result just loses its prefix.
            Map<Object, DynamicObject> services = BusinessDataServiceHelper.loadFromCache("fcc_checkout_integration",
                "name", new QFilter[]{new QFilter("id","in",serviceIdList)});
            for (Map<String, Object> logMap : logsList) {
                DynamicObject newLog = logEntity.addNew();
                Object serviceId = logMap.get("serviceId");
                newLog.set("service", serviceId);
                FccServiceResult serviceResult = (FccServiceResult) logMap.get("result");
                // The plain columns get values processed by FccStringUtils, while each _tag column
                // keeps the unchanged value from the service result.
                newLog.set("formid", FccStringUtils.getSubString(serviceResult.getFormId(), 255));
                newLog.set("formid_tag", serviceResult.getFormId());
                newLog.set("ids", FccStringUtils.getIdsTag(serviceResult.getIds()));
                newLog.set("ids_tag", serviceResult.getIds());
                newLog.set("customparam", FccStringUtils.getQFilterTag(serviceResult.getCustomParam()));
                newLog.set("customparam_tag", serviceResult.getCustomParam());
                newLog.set("tenantid", serviceResult.getTenantId());
                newLog.set("accountid", serviceResult.getAccountId());
                newLog.set("toomanyids", serviceResult.isTooManyIds());
                String status = serviceResult.getStatus();
                String message = serviceResult.getMessage() != null ? serviceResult.getMessage() : "";
                if (StringUtils.equals(status, FccExecuteStatusEnum.PASS.getType())){
                    newLog.set("servicestatus", TaskStatusEnum.DONE.getType());
                    newLog.set("servicemessage", ResManager.loadKDString("任务执行完成", "ProgramTask_6", "fi-fcc-business", new Object[0]));
                } else if (StringUtils.equals(status, FccExecuteStatusEnum.WARN.getType())) {
                    newLog.set("servicestatus", TaskStatusEnum.WARN.getType());
                    String serviceName = services.get(serviceId) != null ? services.get(serviceId).getString("name") +"：" : "";
                    taskMessage= serviceName+ message;
                }else {
                    newLog.set("servicestatus", TaskStatusEnum.FAILED.getType());
                    String serviceName = services.get(serviceId) != null ? services.get(serviceId).getString("name") +"：" : "";
                    taskMessage= serviceName+ message;
                }
                Boolean asynchronous = (Boolean) logMap.get("asynchronous");
                if (null != asynchronous && asynchronous){
                    newLog.set("asynchronousstatus", AsynchronousStatusEnum.SEND.getType());
                }
                // Messages over 255 characters are replaced by a generic failure text in
                // servicemessage, and the full text always goes to servicemessage_tag. This
                // assignment runs for every row, after the status branch above.
                if (message.length() > 255) {
                    newLog.set("servicemessage", ResManager.loadKDString("任务执行失败", "ProgramTask_7", "fi-fcc-business", new Object[0]));
                } else {
                    newLog.set("servicemessage", message);
                }
                newLog.set("servicemessage_tag", message);
                newLog.set("traceid", logMap.get("UUID"));
                newLog.set("servicestartdate", logMap.get("startDate"));
                newLog.set("serviceenddate", logMap.get("endDate"));
            }
        }
        // A blank taskstatus here means the result was not "success". A taskMessage over 255
        // characters is then replaced by a generic error text.
        if (StringUtils.isBlank(taskLog.getString("taskstatus"))) {
            taskLog.set("taskstatus", FccExecuteStatusEnum.ERROR.getType());
            taskLog.set("taskmessage", taskMessage.length() > 255 ? ResManager.loadKDString("程序执行错误。", "ProgramTask_8", "fi-fcc-business", new Object[0]) : taskMessage);
        }
        // The exception text is used only when no service contributed a message, for example when
        // the exception came before any service ran.
        if (null != exceptionStr && StringUtils.isBlank(taskMessage)) {
            taskLog.set("taskmessage", exceptionStr);
        }
        taskLog.set("entryentity", logEntity);
        SaveServiceHelper.save(new DynamicObject[] {taskLog});
    }

    /**
     * Maps each service id to its row and its preservice ids, then lets HasCycleUtils.dfs fill
     * sortedService to fix the run order. Rows without a service are left out. Because the maps
     * are keyed by service id, two rows for the same service collapse into the later one. The dfs
     * starting points follow HashMap iteration order, so unrelated services need not keep their
     * row order.
     */
    private List<DynamicObject> sortServices(DynamicObjectCollection entryentity) {
        Map<Long, List<Long>> serviceMap = new HashMap<>(1);
        Map<Long, DynamicObject> serviceObjMap = new HashMap<>(1);
        List<DynamicObject> sortedList = new ArrayList<>(1);
        for (DynamicObject serviceEn : entryentity) {
            DynamicObject service = serviceEn.getDynamicObject("service");
            if (null == service) {
                continue;
            }
            Long serviceId = service.getLong("id");
            serviceObjMap.put(serviceId, serviceEn);
            MulBasedataDynamicObjectCollection preServices = (MulBasedataDynamicObjectCollection) serviceEn.get("preservice");
            List<Long> preServiceList = new ArrayList<>(1);
            if (null != preServices && preServices.size() > 0) {
                for (DynamicObject preService : preServices) {
                    // Each preservice link row holds the linked service id in fbasedataid_id.
                    Long preServiceId = preService.getLong("fbasedataid_id");
                    preServiceList.add(preServiceId);
                }
            }
            serviceMap.put(serviceId, preServiceList);
        }
        List<Long> sortedService = new ArrayList<>(1);
        Set<Long> visited = new HashSet<>();
        for (Long serviceId : serviceMap.keySet()) {
            if (!visited.contains(serviceId)) {
                HasCycleUtils.dfs(serviceId, visited, serviceMap, sortedService);
            }
        }
        // Each id that dfs recorded is mapped back to its task row.
        for (Long sortId : sortedService) {
            sortedList.add(serviceObjMap.get(sortId));
        }
        return sortedList;
    }
    /**
     * Reorders the batch so that entries covered by their flows' prerequisite settings follow the
     * order HasCycleUtils.dfs records, and every other entry is appended in its original order.
     * For example, with entries A, B and C where B lists A as a prerequisite, the batch ids dfs
     * records come first and C follows. With no prerequisites at all, the input list itself is
     * returned.
     */
    private List<Map> sortTaskEntry(List<Map> taskEntryList){
        Map<Long, List<Long>> preTaskMap = new HashMap<>(1);
        List<Map> sortedTask = new ArrayList<>(1);
        List<Long> sortedTaskId = new ArrayList<>(1);
        Set<Long> visited = new HashSet<>();
        Map<Long, Map> taskIdMap = new HashMap<>(1);
        Set<Long> flowIdSet = new HashSet<>(1);
        List<Long> taskIdList = new ArrayList<>(1);
        for (Map taskEntry : taskEntryList) {
            Long taskEnId = (Long) taskEntry.get("entryId");
            taskIdList.add(taskEnId);
            taskIdMap.put(taskEnId, taskEntry);
            Long checkFlowId =(Long) taskEntry.get("checkoutflowid");
            flowIdSet.add(checkFlowId);
        }
        // One query loads the prerequisite settings of every flow in the batch. Settings whose
        // task row is not in this batch are ignored.
        QFilter qFilter = new QFilter("flowid", "in", flowIdSet);
        DynamicObject[] preTasks = BusinessDataServiceHelper.load(FCC_CHECKOUT_PRETASKS, "taskrowid, entryentity, entryentity.othertaskid", new QFilter[]{qFilter});
        if (null != preTasks) {
            for (DynamicObject preTaskObj : preTasks) {
                Long taskRowId = preTaskObj.getLong("taskrowid");
                if (taskIdList.contains(taskRowId)) {
                    DynamicObjectCollection preTaskCollection = preTaskObj.getDynamicObjectCollection("entryentity");
                    List<Long> preTaskList = new ArrayList<>(1);
                    for (DynamicObject preTask:preTaskCollection) {
                        Long preTaskId = preTask.getLong("othertaskid");
                        preTaskList.add(preTaskId);
                    }
                    // A setting that lists no prerequisites is not added, so its entry is treated
                    // like one without any setting.
                    if (preTaskList.size() > 0) {
                        preTaskMap.put(taskRowId, preTaskList);
                    }
                }
            }
        }
        if (preTaskMap.size() > 0) {
            for (Long taskRowId : preTaskMap.keySet()) {
                if (!visited.contains(taskRowId)) {
                    HasCycleUtils.dfs(taskRowId, visited, preTaskMap, sortedTaskId);
                }
            }
            for (Long sortId : sortedTaskId) {
                // dfs may record prerequisite ids from outside the batch; those have no entry map
                // here and are skipped.
                if(taskIdList.contains(sortId)){
                    sortedTask.add(taskIdMap.get(sortId));
                }
            }
            // Entries that dfs never recorded are appended after the sorted ones, in their
            // incoming relative order.
            for (Long sortId : taskIdList) {
                if(!sortedTaskId.contains(sortId)){
                    sortedTask.add(taskIdMap.get(sortId));
                }
            }
            return sortedTask;
        }
        // Reached only when no entry in the batch has prerequisites; the caller gets the list it
        // passed in.
        return taskEntryList;
    }
}
