/*
 * Runs the early-warning scenario once and checks the lines it prints for three kinds of output.
 * WarnDataSource prints one record per flow, holding that flow's overdue open task rows.
 * CustomReceiver prints the receiver ids. DelayedWarnMessageHandler prints a workbench link for
 * each flow. Other tests call the data source's filter builder and the handler directly, using an
 * EarlyWarnContext that carries only a warn schedule number. The links are expected to point at
 * the plan's month or day, and the day-end filter is expected to compare against the current
 * second of the day.
 */
package kd.fi.fcc.business.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import example.ExampleHost;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.WarnSchedule;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WarningTest {
    /**
     * The checkout flow entity, used for the field-tree query and for the flow built by hand.
     */
    private static final String FLOW = "fcc_checkout_flow_detail";
    /**
     * Each expected link is this prefix followed by the flow id, then the date parameter and the
     * check method.
     */
    private static final String LINK = "https://fcc.example.com/ierp?formId=fcc_workbench_person&pkId=";
    /**
     * Output lines of the single scenario run. after() reads them by prefix.
     */
    private static List<String> lines;

    @BeforeAll
    static void runScenario() throws Exception {
        lines = new ExampleHost().run(scenario());
    }

    @Test
    void dataSourceGivesOneRecordAPlanWithItsOverdueOpenTasks() {
        List<String> records = after("record: ");
        assertEquals(2, records.size());
        // Flow 810 carries task rows 8101 and 8111, and flow 820 carries task row 8201. The rows
        // are collected into sets, so their order is not checked.
        assertEquals(Map.of(810L, Set.of(8101L, 8111L)), rowsByFlow(records.get(0)));
        assertEquals(Map.of(820L, Set.of(8201L)), rowsByFlow(records.get(1)));
        JSONObject tree = JSON.parseObject(after("field tree: ").get(0));
        assertTrue(tree.getBooleanValue("opened"));
        assertTrue(tree.toJSONString().contains("\"id\":\"taskentry.executor\""));
        assertTrue(new WarnDataSource().getMergeMessageFieldTree(FLOW).getChildren().isEmpty());
    }

    @Test
    void receiverGivesDistinctExecutorsAndPlanExecutors() {
        // Each receivers line is parsed into a set, so order and repeats are ignored. A null
        // second argument yields null receivers.
        assertEquals(List.of(Set.of(1001L, 1002L, 1003L), Set.of(1001L, 1003L)),
                after("receivers: ").stream().map(r -> new HashSet<>(JSON.parseArray(r, Long.class))).toList());
        assertNull(new CustomReceiver().getReceiverIds(new EarlyWarnContext(), null));
    }

    @Test
    void handlerLinksTheWorkbenchOnThePlansMonthOrDay() {
        // Flow 810's plan gets the first day of the previous month with month_check. Flow 820's
        // plan gets yesterday with day_check. In both, the time "+00%3A00%3A00" is the URL-encoded
        // form of " 00:00:00".
        assertEquals(List.of(LINK + "810&month=" + LocalDate.now().withDayOfMonth(1).minusMonths(1) + "+00%3A00%3A00&checkmethod=month_check",
                LINK + "820&date=" + LocalDate.now().minusDays(1) + "+00%3A00%3A00&checkmethod=day_check"), after("message: "));
    }

    @Test
    void dayEndFilterComparesWithTheTimeOfDayNow() {
        // The filter value is sampled between two readings of the clock. The check accepts any
        // value between them, and it passes outright when the clock wraps past midnight, where
        // after is less than before.
        int before = LocalTime.now().toSecondOfDay();
        List<QFilter> filters = new WarnDataSource().buildFilter(FLOW, new FilterCondition(), context("FCC-YJ-03"));
        int after = LocalTime.now().toSecondOfDay();
        QFilter time = filters.stream().filter(f -> f.getProperty().equals("taskentry.enddaytime")).findFirst().orElseThrow();
        // The filter holds the second of the day as an Integer and compares task end times with
        // "<".
        int now = (Integer) time.getValue();
        assertEquals("<", time.getCp());
        assertTrue(before <= now && now <= after || after < before, "time of day " + now);
    }

    @Test
    void dayEndLinkTakesTheStartOfAPlanNotYetBegun() throws Exception {
        ExampleHost.setUp(scenario());
        // Plan 540 uses the day method and has not started yet, so its link date is the plan's
        // start date.
        seed("fcc_checkout_plan", "{id:540,number:'P-3',name:'Next',planstatus:'B',method:'day',startdate:'2999-01-02',enddate:'2999-01-09'}");
        // The handler needs only the flow's id and plan to build the link.
        DynamicObject flow = new DynamicObject(EntityMetadataCache.getDataEntityType(FLOW));
        flow.set("id", 840L);
        flow.set("plan", 540L);
        assertEquals(LINK + "840&date=2999-01-02+00%3A00%3A00&checkmethod=day_check",
                new DelayedWarnMessageHandler().singleMessageBuilder(flow, context("FCC-YJ-03")).getContentUrl());
    }

    private static JSONObject scenario() throws Exception {
        return ExampleHost.load(Path.of("example/scenarios/early-warning.json"));
    }

    /**
     * Keeps the lines that start with the prefix, in output order, and returns them without the
     * prefix.
     */
    private static List<String> after(String prefix) {
        return lines.stream().filter(l -> l.startsWith(prefix)).map(l -> l.substring(prefix.length())).toList();
    }

    private static Map<Long, Set<Long>> rowsByFlow(String record) {
        JSONObject flow = JSON.parseObject(record);
        Set<Long> rows = new HashSet<>();
        flow.getJSONArray("taskentry").forEach(r -> rows.add(((JSONObject) r).getLong("id")));
        return Map.of(flow.getLong("id"), rows);
    }

    /**
     * Builds a context whose only content is a warn schedule with the given number. The direct
     * calls choose their warning by this number.
     */
    private static EarlyWarnContext context(String number) {
        WarnSchedule schedule = new WarnSchedule();
        schedule.setNumber(number);
        EarlyWarnContext context = new EarlyWarnContext();
        context.setWarnSchedule(schedule);
        return context;
    }

    /**
     * Sets each key of the JSON as a property of the new object, then saves it.
     */
    private static void seed(String entity, String json) {
        DynamicObject obj = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        JSON.parseObject(json).forEach(obj::set);
        DataStore.save(new DynamicObject[] {obj});
    }
}
