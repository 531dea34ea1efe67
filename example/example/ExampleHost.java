/*
 * The example host: does the platform's part for the plug-ins of this project. It reads scenario
 * files (JSON), sets up the stand-in world (request context, settings, app parameters, stored rows,
 * SQL, services, web-API handlers, plug-ins), runs each step the way the platform calls that kind
 * of plug-in and prints what came back and the entities and SQL tables the scenario names.
 * Dates may be written relative to the day of the run: "@today", "@today-1", "@today+2 18:00:00",
 * "@month" (the first of this month) or "@month-1".
 */
package example;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.EarlyWarnMessageInfo;
import kd.bos.entity.earlywarn.warn.WarnSchedule;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnCustomReceiver;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnDataSource;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnMessageHandler;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.ext.fi.ai.v2.fah.SysParamConfig;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.FormView;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.schedule.executor.ExecutorService;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.ctsy.CtsyApiDispatchServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * Each host keeps its printed lines and the id of the last task it ran, and main makes a new host
 * for each file. setUp is static and clears the registries it fills, so one scenario carries
 * nothing into the next.
 */
public class ExampleHost {
    private static final Pattern RELATIVE_DATE = Pattern.compile("@(today|month)([+-]\\d+)?( \\d\\d:\\d\\d:\\d\\d)?");

    /**
     * run returns this same list, so a second run on one host adds its lines after the first run's
     * lines.
     */
    private final List<String> out = new ArrayList<>();
    /**
     * Each task step sets this and later click steps read it. It stays null until a task step has
     * run.
     */
    private String lastTaskId;

    public static void main(String[] args) throws Exception {
        for (String file : args) {
            ExampleHost host = new ExampleHost();
            host.run(load(Path.of(file)));
            host.out.forEach(System.out::println);
        }
    }

    /** Reads a scenario file, with its relative dates resolved. */
    public static JSONObject load(Path file) throws Exception {
        // Dates are replaced in the raw text before parsing, so a matching token anywhere in the
        // file is rewritten, in a key as well as in a value.
        Matcher m = RELATIVE_DATE.matcher(Files.readString(file));
        StringBuilder text = new StringBuilder();
        while (m.find()) {
            // Each match starts from the current time cut to midnight, so every date counts from
            // the day of the run.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // parseInt accepts the sign, so "+2" is 2 and "-1" is -1. With no shift the value is
            // 0.
            int shift = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
            if ("month".equals(m.group(1))) {
                // The day is set to the first before months are added, so "@month-1" gives the
                // first of the month before, whatever day the run falls on.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.add(Calendar.MONTH, shift);
            } else {
                // Calendar.add carries across month and year ends, so "@today-1" run on the first
                // of a month gives the last day of the month before.
                cal.add(Calendar.DAY_OF_MONTH, shift);
            }
            String day = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
            // When there is no time part, the date gets " 00:00:00" added.
            m.appendReplacement(text, day + (m.group(3) == null ? " 00:00:00" : m.group(3)));
        }
        m.appendTail(text);
        return JSON.parseObject(text.toString());
    }

    /** Sets up the world of a scenario, runs its steps and prints what it names; returns the printed lines. */
    public List<String> run(JSONObject scenario) throws Exception {
        // The world is built before any step runs, and the steps run in file order. If the file
        // has no "steps" array, the loop throws NullPointerException.
        setUp(scenario);
        for (Object step : scenario.getJSONArray("steps")) {
            runStep((JSONObject) step);
        }
        JSONObject print = scenario.getJSONObject("print");
        for (String entity : print.getJSONArray("entities").toJavaList(String.class)) {
            out.add("== " + entity);
            DataStore.query(entity, null).forEach(obj -> out.add(obj.toString()));
        }
        for (String table : print.getJSONArray("tables").toJavaList(String.class)) {
            out.add("== " + table);
            // The table name goes into the statement as written. try-with-resources closes each
            // result set once its rows are printed.
            try (DataSet rows = DB.queryDataSet("example", DBRoute.of("fi"), "SELECT * FROM " + table)) {
                rows.forEach(row -> out.add(row.toString()));
            }
        }
        return out;
    }

    /**
     * The registries are static and main can run several files in one JVM, so each is cleared
     * before it is filled again. "context" must be present, and a missing userId reads as 0.
     */
    public static void setUp(JSONObject scenario) throws Exception {
        DataStore.clear();
        SysParamConfig.clear();
        SystemParamServiceHelper.clear();
        DispatchServiceHelper.clear();
        PluginProxy.clear();
        CtsyApiDispatchServiceHelper.clear();
        JSONObject context = scenario.getJSONObject("context");
        RequestContext rc = new RequestContext();
        rc.setCurrUserId(context.getLongValue("userId"));
        rc.setTenantCode(context.getString("tenantCode"));
        RequestContext.set(rc);
        section(scenario, "settings").forEach((k, v) -> SysParamConfig.set(k, v.toString()));
        DB.reset();
        section(scenario, "appParams").forEach(SystemParamServiceHelper::setAppParameter);
        for (Map.Entry<String, Object> rows : section(scenario, "store").entrySet()) {
            for (Object row : (JSONArray) rows.getValue()) {
                // Each row becomes one object of the entity named by its key, with each JSON field
                // set as a property. Rows are saved one at a time, in file order.
                DynamicObject obj = new DynamicObject(EntityMetadataCache.getDataEntityType(rows.getKey()));
                ((JSONObject) row).forEach(obj::set);
                DataStore.save(new DynamicObject[] {obj});
            }
        }
        // "sql" is an array, not an object, so it is not read through section. It may be left out,
        // and its statements run in order on the fi route with no parameters.
        for (Object sql : scenario.getJSONArray("sql") == null ? new JSONArray() : scenario.getJSONArray("sql")) {
            DB.execute(DBRoute.of("fi"), sql.toString(), new Object[0]);
        }
        for (Map.Entry<String, Object> service : section(scenario, "services").entrySet()) {
            DispatchServiceHelper.register(service.getKey(), newInstance(service.getValue()));
        }
        for (Map.Entry<String, Object> api : section(scenario, "webApis").entrySet()) {
            // The cast checks only that the handler is a Function, not its type arguments.
            CtsyApiDispatchServiceHelper.register(api.getKey(), (Function<Map<String, Object>, Object>) newInstance(api.getValue()));
        }
        for (Map.Entry<String, Object> plugins : section(scenario, "plugins").entrySet()) {
            for (Object plugin : (JSONArray) plugins.getValue()) {
                PluginProxy.register(plugins.getKey(), newInstance(plugin));
            }
        }
    }

    private void runStep(JSONObject step) throws Exception {
        // A class that is none of the first three kinds is cast to an event-service plug-in, so
        // any other class throws ClassCastException there.
        Object plugin = newInstance(step.getString("plugin"));
        out.add("-- " + step.getString("plugin"));
        if (plugin instanceof AbstractTask) {
            runTask((AbstractTask) plugin, step.getJSONObject("params"));
        } else if (plugin instanceof AbstractTaskClick) {
            click((AbstractTaskClick) plugin, step);
        } else if (plugin instanceof IEarlyWarnDataSource) {
            warn((IEarlyWarnDataSource) plugin, step);
        } else {
            out.add("result: " + ((IEventServicePlugin) plugin).handleEvent(new KDBizEvent(step.getString("source"))));
        }
    }

    /** Runs a scheduled task as the scheduler does, then marks it ended. */
    private void runTask(AbstractTask task, JSONObject params) {
        // Each task step gets a new id, kept for later clicks. Progress, description and data are
        // read from the TaskInfo fetched under this id.
        lastTaskId = UUID.randomUUID().toString();
        TaskInfo info = ExecutorService.getInstance().getObjectFactory().getTaskDao().get(lastTaskId);
        task.setTaskId(lastTaskId);
        // The scheduler hands task-entry ids over as Long values and the row number as an int.
        Object entries = params.get("dynamicObjects");
        // The entry maps inside params are changed in place, so the task gets the converted
        // values. For example, {"id": 5, "rowNum": 1} becomes id 5L while rowNum stays 1.
        if (entries != null) {
            ((List<Map<String, Object>>) entries).forEach(entry -> entry.replaceAll(
                    (k, v) -> v instanceof Integer && !"rowNum".equals(k) ? (Object) ((Integer) v).longValue() : v));
        }
        try {
            // Only runtime exceptions are caught. After one, the task is still marked ended and
            // reported.
            task.execute(RequestContext.get(), params);
        } catch (RuntimeException e) {
            out.add("error: " + e.getMessage());
        }
        info.setTaskEnd(true);
        out.add("progress: " + info.getProgress() + " " + info.getDesc());
        out.add("data: " + info.getData());
    }

    /** A click in the task list: on the last task run, or on one still running. */
    private void click(AbstractTaskClick click, JSONObject step) {
        String taskId = lastTaskId;
        // With "running" set, the click gets a new id that no task step has ended. Without it, the
        // click uses the last task's id, which is null if no task step has run.
        if (step.getBooleanValue("running")) {
            taskId = UUID.randomUUID().toString();
            ExecutorService.getInstance().getObjectFactory().getTaskDao().get(taskId);
        }
        FormView mainView = new FormView();
        // The parent view exists only when the step asks for it, so the plug-in can also get a
        // null parent. The forms it shows are printed only in that case.
        FormView parentView = step.getBooleanValue("parentView") ? new FormView() : null;
        JobFormInfo jobFormInfo = new JobFormInfo();
        jobFormInfo.setCaption(step.getString("caption"));
        JobInfo jobInfo = new JobInfo();
        jobInfo.setAppId("fcc");
        jobFormInfo.setJobInfo(jobInfo);
        click.setTaskId(taskId);
        click.setJobFormInfo(jobFormInfo);
        click.setMainView(mainView);
        click.setParentView(parentView);
        ClickEventArgs args = new ClickEventArgs();
        click.click(args);
        out.add("clear task: " + args.isClearTask());
        out.add("main view messages: " + mainView.getMessages());
        if (parentView != null) {
            parentView.getShownForms().forEach(form -> out.add("parent view shows " + form.getFormId() + " " + form.getCustomParams()));
        }
    }

    /** An early warning as the platform runs it: filter, data, receivers and one message a record. */
    private void warn(IEarlyWarnDataSource dataSource, JSONObject step) throws Exception {
        String entity = step.getString("entity");
        EarlyWarnContext context = new EarlyWarnContext();
        WarnSchedule schedule = new WarnSchedule();
        schedule.setNumber(step.getString("schedule"));
        context.setWarnSchedule(schedule);
        // The filters come from an empty condition and a context whose only set value is the
        // schedule number. getData then gets exactly those filters.
        List<QFilter> filters = dataSource.buildFilter(entity, new FilterCondition(), context);
        out.add("filters: " + filters);
        DynamicObjectCollection records = dataSource.getData(entity, filters, context);
        DynamicObject[] data = records.toArray(new DynamicObject[0]);
        // The receiver gets all the records at once, while the handler below is called once per
        // record. A null message prints as "null".
        out.add("receivers: " + ((IEarlyWarnCustomReceiver) newInstance(step.getString("receiver"))).getReceiverIds(context, data));
        IEarlyWarnMessageHandler handler = (IEarlyWarnMessageHandler) newInstance(step.getString("handler"));
        for (DynamicObject record : data) {
            out.add("record: " + record);
            EarlyWarnMessageInfo message = handler.singleMessageBuilder(record, context);
            out.add("message: " + (message == null ? null : message.getContentUrl()));
        }
        out.add("field tree: " + JSON.toJSONString(dataSource.getSingleMessageFieldTree(entity)));
    }

    private static JSONObject section(JSONObject scenario, String name) {
        // A missing section reads as an empty object, so its loop in setUp does nothing.
        return scenario.containsKey(name) ? scenario.getJSONObject(name) : new JSONObject();
    }

    private static Object newInstance(Object className) throws Exception {
        // The argument's text is used as the class name. The class needs a no-argument constructor
        // that can be reached from here, and each call makes a new instance.
        return Class.forName(className.toString()).getDeclaredConstructor().newInstance();
    }
}
