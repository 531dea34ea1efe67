/*
 * Tests ProgramTask, which runs the checkout task entries passed in "dynamicObjects". For each
 * entry, it runs the configured services in order after their prerequisites and logs each service
 * result as a row in fcc_execute_task_log. It writes the entry's status to
 * t_fcc_checkflow_det_entry and reports row numbers as success, warning or failure. run() narrows
 * the scenario to the chosen entry ids before running it. Stopper and Recorder are plugged in as
 * the VoucherCheckService class through the scenario's services map.
 */
package kd.fi.fcc.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.ExampleHost;
import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.ExecutorService;

class ProgramTaskTest {
    /**
     * The scenario is reloaded before each test, so the edits one test makes to it do not carry
     * into the next.
     */
    private JSONObject scenario;

    @BeforeEach
    void load() throws Exception {
        scenario = ExampleHost.load(Path.of("example/scenarios/program-task.json"));
    }

    @Test
    void runsEachEntryAndFeedsBackTheRows() throws Exception {
        List<String> lines = new ExampleHost().run(scenario);
        JSONObject data = JSON.parseObject(lines.stream().filter(l -> l.startsWith("data: ")).findFirst().get().substring(6));
        // Row 2 is reported as a success and row 1 as a warning. The failed rows come back as 4
        // then 3.
        assertEquals(List.of(2), data.getJSONArray("successRows"));
        assertEquals(List.of(1), data.getJSONArray("warnRows"));
        assertEquals(List.of(4, 3), data.getJSONArray("failedRows"));
        // Entry 805 stays at 'a' and has no log rows, because its prerequisite is not done.
        assertEquals(Map.of(801L, "e", 802L, "c", 803L, "d", 804L, "d", 805L, "a", 806L, "c"), statuses());
        assertEquals(List.of(), log(805));
        // Entry 803's log mentions the switched-off check. Entry 804 fails because its service
        // lacks the "unposted" parameter.
        assertTrue(log(803).get(0).getString("servicemessage").contains("Switched-off check"));
        assertEquals("The service has no \"unposted\" parameter.", log(804).get(0).getString("servicemessage"));
    }

    @Test
    void entriesRunAfterTheirPrerequisitesAndWaitWhileOneIsNotDone() throws Exception {
        // Points 805's prerequisite at 802, which ends as 'c'. Entry 805 runs even though it is
        // listed first, so entries wait for their prerequisites rather than following the list
        // order. When the prerequisite is 804, which fails, 805 stays at 'a'.
        store("fcc_checkout_pretasks").getJSONObject(1).getJSONArray("entryentity").getJSONObject(0).put("othertaskid", 802);
        run(805, 802, 804);
        assertEquals("c", statuses().get(805L));
        store("fcc_checkout_pretasks").getJSONObject(1).getJSONArray("entryentity").getJSONObject(0).put("othertaskid", 804);
        run(805, 804);
        assertEquals("a", statuses().get(805L));
    }

    @Test
    void servicesRunAfterTheirPreservicesAndAWarningLetsTheChainGoOn() throws Exception {
        // Entry 801 runs service 601 and then 602. The first ends as 'c' and the chain still goes
        // on, and 602 ends as 'e' with ids [901,902].
        run(801);
        List<DynamicObject> rows = log(801);
        assertEquals(List.of(601L, 602L), rows.stream().map(r -> r.getLong("service")).collect(Collectors.toList()));
        assertEquals(List.of("c", "e"), rows.stream().map(r -> r.getString("servicestatus")).collect(Collectors.toList()));
        assertEquals("[901,902]", rows.get(1).getString("ids"));
        assertEquals("e", statuses().get(801L));
    }

    @Test
    void aFailingServiceStopsTheChain() throws Exception {
        // An empty paramentry on the first integration makes 801 stop after one log row, with
        // status 'd'.
        store("fcc_checkout_integration").getJSONObject(0).put("paramentry", new JSONArray());
        run(801);
        assertEquals(1, log(801).size());
        assertEquals("d", statuses().get(801L));
    }

    @Test
    void convertsParameterDefaultsByDatatype() throws Exception {
        JSONArray params = store("fcc_checkout_integration").getJSONObject(0).getJSONArray("paramentry");
        // Each triple holds a parameter number, a datatype and a default. int and long become 7
        // and 8L, datetime becomes a Date, and "x,y" splits into x and y. An empty stringArr gives
        // an empty array, and string and unknown types stay text.
        String[][] defaults = {{"i", "int", "7"}, {"l", "long", "8"}, {"d", "datetime", "2026-12-31"}, {"a", "stringArr", "x,y"},
                {"e", "stringArr", ""}, {"s", "string", "z"}, {"o", "other", "w"}};
        for (String[] p : defaults) {
            params.add(new JSONObject(Map.of("paramnumber", p[0], "datatype", p[1], "paramdefault", p[2])));
        }
        scenario.put("services", Map.of("fi.gl.VoucherCheckService", Recorder.class.getName()));
        run(802);
        Map<String, Object> got = Recorder.received;
        assertEquals(7, got.get("i"));
        assertEquals(8L, got.get("l"));
        assertInstanceOf(Date.class, got.get("d"));
        assertEquals(List.of("x", "y"), got.get("a"));
        assertEquals(0, ((String[]) got.get("e")).length);
        assertEquals("z", got.get("s"));
        assertEquals("w", got.get("o"));
        assertEquals("c", statuses().get(802L));
        // A non-numeric int default fails entry 802, and the NumberFormatException appears in the
        // log's taskmessage.
        params.add(new JSONObject(Map.of("paramnumber", "bad", "datatype", "int", "paramdefault", "seven")));
        run(802);
        assertEquals("d", statuses().get(802L));
        assertTrue(DataStore.query("fcc_execute_task_log", new QFilter("checkflowdetail", "=", 802L).toArray()).get(0)
                .getString("taskmessage").contains("NumberFormatException"));
    }

    @Test
    void aStopAskedDuringAnEntryLetsItFinishAndEndsTheRunBeforeTheNext() throws Exception {
        // Stopper sets the stop flag during the first service call of the run.
        scenario.put("services", Map.of("fi.gl.VoucherCheckService", Stopper.class.getName()));
        ExampleHost.setUp(scenario);
        List<Map<String, Object>> entries = new ArrayList<>();
        for (Object e : scenario.getJSONArray("steps").getJSONObject(0).getJSONObject("params").getJSONArray("dynamicObjects")) {
            Map<String, Object> entry = new HashMap<>((JSONObject) e);
            // Integers other than rowNum become Long, so ids reach the task as longs while rowNum
            // stays an int.
            entry.replaceAll((k, v) -> v instanceof Integer && !"rowNum".equals(k) ? (Object) ((Integer) v).longValue() : v);
            entries.add(entry);
        }
        ProgramTask task = new ProgramTask();
        task.setTaskId(Stopper.TASK);
        task.execute(RequestContext.get(), new HashMap<>(Map.of("dynamicObjects", entries)));
        // Entry 801 completes both services and ends as 'c', then the run ends. Entries 802 to 805
        // stay at 'a', and the stored task data holds only row "1" in dateMap with a failure count
        // of 4.
        assertEquals(2, log(801).size());
        assertEquals(Map.of(801L, "c", 802L, "a", 803L, "a", 804L, "a", 805L, "a", 806L, "c"), statuses());
        JSONObject data = JSON.parseObject(ExecutorService.getInstance().getObjectFactory().getTaskDao().get(Stopper.TASK).getData());
        assertEquals(Set.of("1"), data.getJSONObject("dateMap").keySet());
        assertEquals(4, data.getIntValue("failureCount"));
    }

    /**
     * Service class that asks for the stopped-task to stop and answers PASS.
     */
    public static class Stopper {
        static final String TASK = "stopped-task";

        public Map<String, Object> check(Map<String, Object> params) {
            ExecutorService.getInstance().getObjectFactory().getTaskDao().setStop(TASK);
            return Map.of("status", "PASS");
        }
    }

    /**
     * Service class that keeps a copy of the parameters from the last call in the static received
     * field and answers PASS.
     */
    public static class Recorder {
        static Map<String, Object> received;

        public Map<String, Object> check(Map<String, Object> params) {
            received = new HashMap<>(params);
            return Map.of("status", "PASS");
        }
    }

    private JSONArray store(String entity) {
        return scenario.getJSONObject("store").getJSONArray(entity);
    }

    /**
     * Swaps the scenario's entries for the given ids in the given order, runs the scenario, and
     * then puts all entries back, in HashMap value order.
     */
    private void run(long... entryIds) throws Exception {
        JSONObject params = scenario.getJSONArray("steps").getJSONObject(0).getJSONObject("params");
        Map<Long, Object> byId = new HashMap<>();
        params.getJSONArray("dynamicObjects").forEach(e -> byId.put(((JSONObject) e).getLong("entryId"), e));
        List<Object> entries = new ArrayList<>();
        for (long id : entryIds) {
            entries.add(byId.get(id));
        }
        params.put("dynamicObjects", new JSONArray(entries));
        new ExampleHost().run(scenario);
        params.put("dynamicObjects", new JSONArray(new ArrayList<>(byId.values())));
    }

    /**
     * Reads every entry id with its current task status.
     */
    private static Map<Long, String> statuses() {
        Map<Long, String> statuses = new HashMap<>();
        try (DataSet rows = DB.queryDataSet("test", DBRoute.of("fi"), "SELECT fentryid, ftaskstatus FROM t_fcc_checkflow_det_entry")) {
            rows.forEach(row -> statuses.put(row.getLong("fentryid"), row.getString("ftaskstatus")));
        }
        return statuses;
    }

    /**
     * Collects the entry rows of every log recorded for the entry. An entry that never ran gives
     * an empty list.
     */
    private static List<DynamicObject> log(long entryId) {
        List<DynamicObject> rows = new ArrayList<>();
        DataStore.query("fcc_execute_task_log", new QFilter("checkflowdetail", "=", entryId).toArray())
                .forEach(log -> rows.addAll(log.getDynamicObjectCollection("entryentity")));
        return rows;
    }
}
