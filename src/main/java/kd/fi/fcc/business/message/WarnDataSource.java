/*
 * Supplies the data for the checkout early warnings. buildFilter turns the warning schedule's
 * number into query filters for overdue month-end or day-end tasks. getData loads the matching
 * records with the fields from getFields and merges records of the same plan into one. The
 * field-tree methods describe which properties message templates may use. Every returned record
 * keeps its task rows, so receivers can later be read from executor and planexecutiontor.
 */
package kd.fi.fcc.business.message;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.kit.StringUtil;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnDataSource;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.tree.TreeNode;
import kd.bos.ext.fi.util.DateUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.fcc.common.enums.CheckoutCycleEnum;
import kd.fi.fcc.common.enums.CheckoutPlanStatusEnum;
import kd.fi.fcc.common.enums.TaskStatusEnum;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * 自定义的数据源
 **/
public class WarnDataSource implements IEarlyWarnDataSource {

    private static final Log log = LogFactory.getLog(WarnDataSource.class);

    /**
     * 数据过滤，拼接过滤条件
     */
    @Override
    public List<QFilter> buildFilter(String dataSource, FilterCondition filterCondition, EarlyWarnContext earlyWarnContext) {
        // The schedule number must be non-null, since equals is called on it directly; numbers
        // other than the two handled here get only the status filters.
        List<QFilter> statusFilters = new ArrayList<>();
        // 获取预警方案编码
        String number = earlyWarnContext.getWarnSchedule().getNumber();
        // 延迟月结任务预警方案编码
        if(number.equals("FCC-YJ-01")){
            // Month-end tasks count as overdue when their end time lies before the present moment.
            statusFilters.add(new QFilter("plan.method","=", CheckoutCycleEnum.MONTH_END.getValue()));
            statusFilters.add(new QFilter("taskentry.endtime", "<", new Date()));
        }else if(number.equals("FCC-YJ-03")){
            // Day-end tasks store their end as seconds after midnight, so they are compared with
            // the current time of day from getNowInteger rather than a full date.
            statusFilters.add(new QFilter("plan.method","=", CheckoutCycleEnum.DAY_END.getValue()));
            statusFilters.add(new QFilter("taskentry.enddaytime", "<", getNowInteger()));
        }

        // 只取计划状态为B且任务状态不为c的数据
        statusFilters.add(new QFilter("plan.planstatus","=", CheckoutPlanStatusEnum.RELEASE.getType()));
        // Both status filters are added for every schedule number.
        statusFilters.add(new QFilter("taskentry.taskstatus","!=",TaskStatusEnum.DONE.getType()));
        log.info("WarnDataSource buildFilter{}",JSON.toJSON(statusFilters));
        return statusFilters;
    }

    /**
     * 获取现在的时间转换为Integer，例如2021-01-01 12:26:43转换为 12*3600+26*60+43 = 44803
     * @return 转换后的Integer
     */
    private Integer getNowInteger(){
        // Formats the current time as HH:mm:ss and splits it on colons; for 01:00:05 this gives
        // 1*3600 + 0*60 + 5 = 3605, always a value from 0 to 86399.
        String time = DateUtils.formatString(new Date(), "HH:mm:ss");
        String[] split = StringUtil.split(time, ":");
        int hour = NumberUtils.toInt(split[0]);
        int minute = NumberUtils.toInt(split[1]);
        int second = NumberUtils.toInt(split[2]);
        return hour*3600 + minute*60 + second;
    }

    /**
     * 根据记录的过滤条件获取预警提示的原始数据集合，需要携带消息接收人信息，若需要开启预览则需要原始数据中包含用户信息。
     */
    @Override
    public DynamicObjectCollection getData(String dataSource, List<QFilter> filterConditions, EarlyWarnContext earlyWarnContext) {
        log.info("WarnDataSource  getData----------------begin");

        DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
        // 查询满足条件的数据
        DynamicObject[] flows = BusinessDataServiceHelper.load(dataSource, String.join(",", getFields()), filterConditions.toArray(new QFilter[filterConditions.size()]));

        // Groups the loaded records by plan id. The first record for a plan is kept, and the task
        // rows of any later record for that plan are appended to its taskentry collection, so each
        // plan yields one record.
        Map<Long, DynamicObject> plan2Flow = new HashMap<>(8);
        // A null or empty load leaves the map empty, and an empty collection is returned.
        if(flows!=null && flows.length>0){
            for(DynamicObject dynamicObject:flows){
                long planId = dynamicObject.getLong("plan.id");
                log.info("WarnDataSource  flowid{}, planId{}",dynamicObject.getLong("id"),planId);
                DynamicObject flow = plan2Flow.get(planId);
                if(flow==null){
                    flow = dynamicObject;
                    plan2Flow.put(planId,flow );
                }else {

                    // 把新查询出来的任务行添加到原始经营计划行中
                    DynamicObjectCollection taskentry = dynamicObject.getDynamicObjectCollection("taskentry");
                    if(taskentry!=null && taskentry.size()>0){
                        DynamicObjectCollection collection = flow.getDynamicObjectCollection("taskentry");
                        collection.addAll(taskentry);
                    }
                    log.info("WarnDataSource add planId{}",planId);
                }
            }
        }


        // 按经营计划输出数据，并记录各计划任务行的接收人和行ID
        for(Map.Entry<Long, DynamicObject> entry:plan2Flow.entrySet()){
            // Output follows HashMap iteration, so the order of plans is not defined.
            dynamicObjects.add(entry.getValue());

            // Receiver ids, built from the executor and each planexecutiontor user and
            // deduplicated, and row ids are gathered per plan and only written to the log.
            Set<Long> receiverIds = new HashSet<>(8);
            Set<Long> rowIds = new HashSet<>(8);
            for(DynamicObject row:entry.getValue().getDynamicObjectCollection("taskentry")){
                // 查询经营计划+任务明细中负责人
                if(row.getDynamicObject("executor")!=null){
                    receiverIds.add(row.getLong("executor.id"));
                }
                DynamicObjectCollection planExecutionTors = row.getDynamicObjectCollection("planexecutiontor");
                for(DynamicObject planExecutionTor:planExecutionTors){
                    DynamicObject user = planExecutionTor.getDynamicObject("fbasedataid");
                    if(user!=null){
                        receiverIds.add(Long.parseLong(user.getPkValue().toString()));
                    }
                }
                rowIds.add(row.getLong("id"));
            }

            log.info("WarnDataSource  receiverIds{}", JSON.toJSONString(receiverIds));
            log.info("WarnDataSource  rowIds{}",JSON.toJSONString(rowIds));

        }
        log.info("WarnDataSource  getData----------------end");
        return dynamicObjects;
    }

    /**
     * These fields are joined with commas for the load call. The plan dates and task time fields
     * feed the message links and the filters, while executor and planexecutiontor give the
     * receivers.
     */
    private List<String> getFields(){
        List<String> fields = new ArrayList<>(20);
        fields.add("id");
        fields.add("plan");
        fields.add("plan.method");
        fields.add("plan.month");
        fields.add("plan.startdate");
        fields.add("plan.enddate");
        fields.add("taskentry");
        fields.add("taskentry.id");
        fields.add("taskentry.pid");
        fields.add("taskentry.isdelay");
        fields.add("taskentry.tasknumber");
        fields.add("taskentry.tasknumber.name");
        fields.add("taskentry.eorg");
        fields.add("taskentry.eorg.name");
        fields.add("taskentry.taskstatus");
        fields.add("taskentry.starttime");
        fields.add("taskentry.endtime");
        fields.add("taskentry.startdaytime");
        fields.add("taskentry.enddaytime");
        fields.add("taskentry.trueendtime");
        fields.add("taskentry.executor");
        fields.add("taskentry.planexecutiontor");
        return fields;
    }

    /**
     * 策略配置中用来配置消息提示规则中的公共数据筛选字段的方法
     *
     * @return 配置的公共数据筛选的字段信息列表，返回null或者空集合则不显示
     */
    @Override
    public List<Map<String, Object>> getCommonFilterColumns(String dataSource) {
        // Returning null means no common filter columns are offered.
        return null;
    }

    /**
     * 目前支持单行数据消息接收人配置中的消息内容 替换字段使用
     *
     * @param dataSource    根据该数据源配置获取对应的字段树
     * @return 返回用户选择的配置数据源对应的字段树信息
     */
    @Override
    public TreeNode getSingleMessageFieldTree(String dataSource) {
        // Builds the tree of the data source's entity properties for single-message placeholders;
        // entry fields are included with their entry key as a prefix, and the root is shown
        // opened.
        PropTreeBuildOption option = new PropTreeBuildOption();
        // 实体中有分录要增加分录字段（使用$）改成true
        option.setIncludeEntryEntityAsKeyPrefix(true);

        // 从元数据中获取对应的主实体对象
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(dataSource);

        // 创建字段树
        TreeNode root = FormTreeBuilder.buildDynamicPropertyTree(mainEntityType, option);
        root.setIsOpened(true);

        return root;
    }

    /**
     * 目前支持多行数据合并通知时标题使用字段
     *
     * @param dataSource    根据该数据源配置获取对应的字段树
     * @return 返回用户选择的配置数据源对应的字段树信息
     */
    @Override
    public TreeNode getMergeMessageFieldTree(String dataSource) {
        // An empty node offers no fields for merged message titles.
        return new TreeNode();
    }
}
