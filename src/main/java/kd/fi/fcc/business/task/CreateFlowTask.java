/*
 * Once per run, creates today's checkout flows for every released day-end plan whose period covers
 * today, by copying the flows from that plan's latest flow date. execute walks a flat dataset with
 * one row per flow and task entry. It builds each copy with setCopyFlowValue and setCopyTaskValue,
 * and passes it to saveFlow when the next flow id starts or the rows run out. saveFlow saves the
 * copy, then rebuilds parent links (setTaskParentRelation) and predecessor records (copyPreTasks)
 * on the saved entries. Old and new entries are matched by a key string rather than by ids,
 * because ids change on save.
 */
package kd.fi.fcc.business.task;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDException;
import kd.bos.ext.fi.util.DateUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.fcc.common.constant.FCCField;
import kd.fi.fcc.common.enums.CheckoutCycleEnum;
import kd.fi.fcc.common.enums.CheckoutFlowStatusEnum;
import kd.fi.fcc.common.enums.CheckoutPlanStatusEnum;
import kd.fi.fcc.common.enums.TaskStatusEnum;
import kd.fi.fcc.common.enums.TaskTypeEnum;
import kd.fi.fcc.common.utils.FccUtil;

/**
 * 结账任务流水定时任务
 */
public class CreateFlowTask extends AbstractTask
{
    private static final Log log = LogFactory.getLog(CreateFlowTask.class);

    public void execute(RequestContext requestContext, Map<String, Object> paramMap)
            throws KDException
    {
        // 当前日期
        Date currentDate = DateUtils.getCurrentDate();

        // 查询结账计划
        QFilter qFilter = new QFilter("planstatus", "=",
                CheckoutPlanStatusEnum.RELEASE.getType());
        qFilter.and("method", "=", CheckoutCycleEnum.DAY_END.getValue());
        // The strict less-than leaves out plans that start today, while a plan that ends today is
        // still included.
        qFilter.and("startdate", "<", currentDate);
        qFilter.and("enddate", ">=", currentDate);
        DataSet planDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "fcc_checkout_plan",
                "id,number,name,startdate,enddate", new QFilter[] { qFilter }, "id");
        // Nothing is copied when no plan qualifies.
        if (planDataSet.isEmpty())
        {
            planDataSet.close();
            return;
        }

        while (planDataSet.hasNext())
        {
            // Holds flow ids under "nowFlowId" and "lastFlowId" so that a change of flow id can
            // trigger saving the previous copy.
            Map<String, Long> nowAndLastFlowId = new HashMap<String, Long>(2);
            // Maps each source flow id to its copy.
            Map<Long, DynamicObject> flowMap = new HashMap<Long, DynamicObject>(10);
            // idMapping maps a task key to the old entry id, pidMapping maps it to the old parent
            // entry id, and preTaskMapping maps it to predecessor keys; saveFlow clears them once a
            // flow is saved, so each holds the entries of one flow only.
            Map<String, Long> idMapping = new HashMap<String, Long>(10);
            Map<String, Long> pidMapping = new HashMap<String, Long>(10);
            Map<String, List<String>> preTaskMapping = new HashMap<String, List<String>>(10);

            Row plan = planDataSet.next();
            long planId = plan.getLong("id");
            // 判断当天是否已经生成过了
            QFilter flowFilter = new QFilter("plan", "=", planId);
            QFilter todayFilter = new QFilter("flowdate", "=", currentDate);
            boolean exists = QueryServiceHelper.exists("fcc_checkout_flow_detail", new QFilter[] { flowFilter,
                    todayFilter });
            // A plan that already has a flow dated today is skipped, so repeated runs on the same
            // day do not duplicate flows.
            if (exists)
            {
                continue;
            }

            // 若日期差超过一天，则只为最新一天的生成
            Date latestFlowDate = FccUtil.getLatestFlowDate(planId);
            // Narrows the plan filter to the latest existing flow date, so only that day's flows
            // are copied even if several days were missed.
            flowFilter.and("flowdate", "=", latestFlowDate);

            // 查询结账流水信息
            DataSet flowDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                    "fcc_checkout_flow_detail",
                    "id,plan,org,flowstatus,flowperson,creator,createtime,tasknum,flowdate,billstatus,confirmuser,confirmtime,canconfirmuser,canconfirmtime,"
                            + "taskentry.id,taskentry.tasknumber,taskentry.pid,taskentry.eorg,taskentry.ebizorg,taskentry.type,taskentry.executor,taskentry.seq,"
                            + "taskentry.starttime,taskentry.endtime,taskentry.startdaytime,taskentry.enddaytime,taskentry.pretasks,taskentry.bizbooktype,taskentry.taskstatus",
                    new QFilter[] { flowFilter }, "id,taskentry.seq");
            // Rows come sorted by flow id and then entry seq, so each flow's rows are contiguous
            // and its entries are added in order.
            while (flowDataSet.hasNext())
            {
                Row row = flowDataSet.next();
                Long flowId = row.getLong("id");

                // 取两个流程ID，分别是现在和上一个
                if (!nowAndLastFlowId.containsValue(flowId))
                {
                    // A new flow id shifts the current id into "lastFlowId"; containsValue stops
                    // another row of the same flow from shifting again.
                    nowAndLastFlowId.put("lastFlowId", nowAndLastFlowId.get("nowFlowId"));
                    nowAndLastFlowId.put("nowFlowId", flowId);
                }

                // 取得或创建复制的流程
                DynamicObject copyFlow = null;
                if (flowMap.containsKey(flowId))
                {
                    copyFlow = flowMap.get(flowId);
                } else
                {
                    Long lastFlowId = nowAndLastFlowId.get("lastFlowId");
                    // The previous flow's copy is complete once a different flow id appears, so it
                    // is saved here before the new copy is started.
                    if (lastFlowId != null && !flowId.equals(lastFlowId))
                    {
                        saveFlow(preTaskMapping, idMapping, pidMapping, flowMap.get(lastFlowId));
                    }
                    MainEntityType dataEntityType = MetadataServiceHelper
                            .getDataEntityType("fcc_checkout_flow_detail");
                    copyFlow = new DynamicObject(dataEntityType);
                    Long orgId = row.getLong("org");
                    // Header values come from the first row of each flow; later rows only add
                    // entries.
                    setCopyFlowValue(copyFlow, row, plan, orgId);
                    flowMap.put(flowId, copyFlow);
                }

                // 复制流程分录
                DynamicObjectCollection copyTaskEntry = copyFlow.getDynamicObjectCollection("taskentry");
                // A row with tasknumber 0 adds no entry, so a flow without tasks is still copied
                // as a bare header.
                if (row.getLong("taskentry.tasknumber") != 0L)
                {
                    DynamicObject copyTask = copyTaskEntry.addNew();
                    setCopyTaskValue(copyTask, row);

                    Long taskId = row.getLong("taskentry.id");
                    Long pid = row.getLong("taskentry.pid");
                    String key = getKey(copyTask);
                    // Only entries that have a parent go into pidMapping, while idMapping gets
                    // every entry so that any parent can be found by its old id.
                    if (pid != 0L)
                    {
                        pidMapping.put(key, pid);
                    }
                    idMapping.put(key, taskId);

                    // 复制前置任务
                    getPreTaskMapping(flowId, taskId, copyTask, preTaskMapping);
                }

                // 保存流程实体
                if (!flowDataSet.hasNext())
                {
                    // The last flow has no following flow id to trigger its save, so it is saved
                    // when the dataset runs out.
                    saveFlow(preTaskMapping, idMapping, pidMapping, copyFlow);
                }
            }
            flowDataSet.close();
        }
        planDataSet.close();
    }

    private void setCopyTaskValue(DynamicObject copyTask, Row row)
    {
        // Copies an entry's task, orgs, executor, seq and daily times; start and end times, parent
        // and predecessors are not copied here, and the parent and predecessors are rebuilt after
        // save.
        copyTask.set("tasknumber", row.get("taskentry.tasknumber"));
        copyTask.set("eorg", row.get("taskentry.eorg"));
        copyTask.set("ebizorg", row.get("taskentry.ebizorg"));

        String type = row.getString("taskentry.type");
        // type and bizbooktype are copied together, and only when type is present.
        if (StringUtils.isNotEmpty(type))
        {
            copyTask.set("type", type);
            copyTask.set("bizbooktype", row.get("taskentry.bizbooktype"));
        }
        // Every copied task restarts as not started, whatever its source status.
        copyTask.set("taskstatus", TaskStatusEnum.NOT_START.getType());
        copyTask.set("seq", row.get("taskentry.seq"));
        copyTask.set("executor", row.get("taskentry.executor"));
        copyTask.set("startdaytime", row.get("taskentry.startdaytime"));
        copyTask.set("enddaytime", row.get("taskentry.enddaytime"));
    }

    private void setCopyFlowValue(DynamicObject copyFlow, Row row, Row plan, Long orgId)
    {
        // Creator and task count come from the source row, while plan, org, status, create time,
        // bill status and flow date are set fresh and the confirmation fields are left empty;
        // flowdate is today, which is the date the exists check in execute looks for on the next
        // run.
        copyFlow.set("plan", plan.getLong("id"));
        copyFlow.set("org", orgId);
        copyFlow.set("flowstatus", CheckoutFlowStatusEnum.release.getType());
        copyFlow.set("creator", row.get("creator"));
        copyFlow.set("createtime", new Date());
        copyFlow.set("billstatus", "A");
        copyFlow.set("tasknum", row.get("tasknum"));
        copyFlow.set("flowdate", DateUtils.getCurrentDate());
        copyFlow.set("confirmuser", null);
        copyFlow.set("confirmtime", null);
        copyFlow.set("canconfirmuser", null);
        copyFlow.set("canconfirmtime", null);
    }

    private void saveFlow(Map<String, List<String>> preTaskMapping, Map<String, Long> idMapping,
            Map<String, Long> pidMapping, DynamicObject copyFlow)
    {
        // Entries get their new ids only on save, and the parent and predecessor steps need those
        // ids.
        DynamicObject[] savedFlows = SaveServiceHelper.save(new DynamicObject[] { copyFlow });
        // 父子关系特别处理
        if (!pidMapping.isEmpty())
        {
            // The saved flow is reloaded so its entries carry new ids and their task data, then
            // saved a second time with the rebuilt pid values.
            DynamicObject newFlow = BusinessDataServiceHelper.loadSingle(savedFlows[0].getPkValue(),
                    "fcc_checkout_flow_detail");
            setTaskParentRelation(newFlow, idMapping, pidMapping);
            SaveServiceHelper.save(new DynamicObject[] { newFlow });
        }
        // 前置任务
        if (!preTaskMapping.isEmpty())
        {
            // Predecessor records are separate fcc_checkout_pretasks objects that point at the
            // saved flow's id.
            copyPreTasks(preTaskMapping, savedFlows[0].getPkValue());
        }
        idMapping.clear();
        pidMapping.clear();
        preTaskMapping.clear();
    }

    private void getPreTaskMapping(Long flowId, Long taskId, DynamicObject task, Map<String, List<String>> preTaskMapping)
    {
        // Looks up the predecessor record of one flow entry by flow id and entry id; only the
        // first match is read, and the entry's key is mapped to the keys of all its predecessor
        // rows.
        QFilter preTaskFilter = new QFilter("flowid", "=", flowId);
        preTaskFilter.and("taskrowid", "=", taskId);
        DynamicObject[] preTasks = BusinessDataServiceHelper.load("fcc_checkout_pretasks",
                "flowid,taskrowid,"
                        + "entryentity.tasknumber,entryentity.ebizorg,entryentity.type,entryentity.bizbooktype",
                new QFilter[] { preTaskFilter });
        if (preTasks.length > 0)
        {
            DynamicObject preTask = preTasks[0];
            DynamicObjectCollection entryentity = preTask.getDynamicObjectCollection("entryentity");
            if (entryentity != null && entryentity.size() > 0)
            {
                String key = getKey(task);
                List<String> preTaskList = new ArrayList<String>(entryentity.size());
                for (DynamicObject preTaskEntry : entryentity)
                {
                    preTaskList.add(getKey(preTaskEntry));
                }
                preTaskMapping.put(key, preTaskList);
            }
        }
    }

    /**
     * 获取联合唯一字段
     */
    public String getKey(DynamicObject task)
    {
        // 任务
        long taskId = task.getLong(FCCField.id_("tasknumber"));
        // 业务组织
        long ebizorgId = task.getLong(FCCField.id_("ebizorg"));
        // 类型
        String type = task.getString("type");
        // A missing type becomes a single space so the key still has four dash-separated parts.
        if (StringUtils.isEmpty(type))
        {
            type = " ";
        }
        // 账簿类型
        DynamicObject bizbooktype = task.getDynamicObject("bizbooktype");
        // A missing book type gives 0.
        long bizbooktypeid = 0;
        if (bizbooktype != null)
        {
            bizbooktypeid = bizbooktype.getLong("id");
        }
        // For example, task 101, business org 7, no type and no book type give "101-7- -0".
        return taskId + "-" + ebizorgId + "-" + type + "-" + bizbooktypeid;
    }

    /**
     * 设置父子关系
     */
    private void setTaskParentRelation(DynamicObject newFlow, Map<String, Long> idMapping, Map<String, Long> pidMapping)
    {
        DynamicObjectCollection taskentry = newFlow.getDynamicObjectCollection("taskentry");

        // 父子任务关系
        Map<String, String> relationMap = new HashMap<String, String>(taskentry.size());
        // Pairs each child key with its parent key by matching an old parent id in pidMapping to
        // an old entry id in idMapping; for example, old entry A (id 10, key "1-7- -0") and child
        // B (pid 10, key "2-7- -0") give the pair "2-7- -0" to "1-7- -0".
        for (Map.Entry<String, Long> entry : idMapping.entrySet())
        {
            String parentKey = entry.getKey();
            long id = entry.getValue();
            for (Map.Entry<String, Long> pidEntry : pidMapping.entrySet())
            {
                String childKey = pidEntry.getKey();
                long pid = pidEntry.getValue();
                if (pid == id)
                {
                    relationMap.put(childKey, parentKey);
                }
            }
        }

        // 任务集合
        Map<String, Long> taskSetIds = new HashMap<String, Long>(taskentry.size());
        // New ids are collected only for task-set entries, because only those serve as parents
        // here.
        for (DynamicObject task : taskentry)
        {
            String key = getKey(task);
            // 任务
            DynamicObject checkoutTask = task.getDynamicObject("tasknumber");
            String taskType = checkoutTask.getString("tasktype");
            long id = task.getLong("id");
            if (TaskTypeEnum.TASK_SET.getType().equals(taskType))
            {
                taskSetIds.put(key, id);
            }
        }

        // Each child gets its parent's new id; continuing the example, if A was saved with id 900,
        // B's pid becomes 900, and pid is set to null when the parent key has no task-set entry.
        for (DynamicObject task : taskentry)
        {
            String key = getKey(task);
            String parentKey = relationMap.get(key);
            if (StringUtils.isNotEmpty(parentKey))
            {
                Long pid = taskSetIds.get(parentKey);
                task.set("pid", pid);
            }
        }
    }

    /**
     * 复制流程前置任务
     *
     * @param preTaskMapping 前置任务
     * @param newFlowId      结账流程
     */
    private void copyPreTasks(Map<String, List<String>> preTaskMapping, Object newFlowId)
    {
        // Reloads the saved flow so predecessor rows can refer to the new entry ids.
        DynamicObject newFlow = BusinessDataServiceHelper.loadSingle(newFlowId, "fcc_checkout_flow_detail");
        DynamicObjectCollection taskentry = newFlow.getDynamicObjectCollection("taskentry");

        // 需要创建前置任务
        Map<String, Long> taskIdMapping = new HashMap<String, Long>(taskentry.size());
        // Task-set entries are left out of taskIdMapping, so a predecessor key that names one gets
        // no othertaskid.
        for (DynamicObject task : taskentry)
        {
            // 任务
            DynamicObject checkoutTask = task.getDynamicObject("tasknumber");
            String taskType = checkoutTask.getString("tasktype");
            if (TaskTypeEnum.TASK_SET.getType().equals(taskType))
            {
                continue;
            }
            String key = getKey(task);
            taskIdMapping.put(key, task.getLong("id"));
        }

        for (DynamicObject task : taskentry)
        {
            String key = getKey(task);
            List<String> list = preTaskMapping.get(key);
            // One predecessor record is built and saved for each entry that has a predecessor
            // list.
            if (list != null && list.size() > 0)
            {
                DynamicObject copyPreTask = BusinessDataServiceHelper.newDynamicObject("fcc_checkout_pretasks");
                copyPreTask.set("flowid", newFlow.getLong("id"));
                copyPreTask.set("taskrowid", task.getLong("id"));
                DynamicObjectCollection entryentity = copyPreTask.getDynamicObjectCollection("entryentity");
                int seq = 1;
                for (String keyString : list)
                {
                    log.info(this.getClass().getName() + "-前置任务联合唯一字段：" + keyString);
                    DynamicObject preTaskEntry = entryentity.addNew();
                    // This is null when the predecessor key has no non-set entry in the saved
                    // flow.
                    Long preTaskId = taskIdMapping.get(keyString);
                    preTaskEntry.set("othertaskid", preTaskId);

                    // Splits the key back into the four parts of getKey's layout: task, business
                    // org, type and book type.
                    String[] split = keyString.split("-");
                    log.info(this.getClass().getName() + "-前置任务联合唯一字段拆分-任务split[0]：" + split[0]);
                    log.info(this.getClass().getName() + "-前置任务联合唯一字段拆分-业务组织split[1]：" + split[1]);
                    log.info(this.getClass().getName() + "-前置任务联合唯一字段拆分-类型(业务应用)split[2]：" + split[2]);
                    log.info(this.getClass().getName() + "-前置任务联合唯一字段拆分-类型split[3]：" + split[3]);
                    preTaskEntry.set("tasknumber", split[0]);
                    preTaskEntry.set("ebizorg", split[1]);

                    String type = split[2];
                    if (StringUtils.isNotEmpty(type))
                    {
                        preTaskEntry.set("type", split[2]);
                        preTaskEntry.set("bizbooktype", split[3]);
                    }
                    // The times come from the owning entry, not from the predecessor.
                    preTaskEntry.set("starttime", task.get("starttime"));
                    preTaskEntry.set("endtime", task.get("endtime"));
                    preTaskEntry.set("startdaytime", task.get("startdaytime"));
                    preTaskEntry.set("enddaytime", task.get("enddaytime"));
                    // Numbers the predecessor rows from 1 in list order.
                    preTaskEntry.set("seq", seq);
                    seq++;
                }

                SaveServiceHelper.save(new DynamicObject[] { copyPreTask });
            }
        }
    }
}
