/*
 * Tests CreateFlowTask, which builds today's checkout flows by copying the latest flows, as the
 * assertions show. Plan 600 gets one fresh flow for each organisation, with status reset and
 * confirmation cleared, and plan 601 gets none. The other tests check that the copied task rows
 * get new ids. Their parent pointers and their predecessor records in fcc_checkout_pretasks are
 * rebuilt on those new ids, and a flow does not pick up predecessors that belong to another
 * organisation's flow.
 */
package kd.fi.fcc.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import example.ExampleHost;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.fi.util.DateUtils;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

class CreateFlowTaskTest {
    private static JSONObject scenario() throws Exception {
        return ExampleHost.load(Path.of("example/scenarios/create-flow.json"));
    }

    /**
     * Selects the plan's flows whose flowdate is the current date, which is where the task writes
     * its copies.
     */
    private static List<DynamicObject> todays(long planId) {
        QFilter f = new QFilter("plan", "=", planId).and("flowdate", "=", DateUtils.getCurrentDate());
        return DataStore.query("fcc_checkout_flow_detail", f.toArray());
    }

    /**
     * Returns the live JSON of the seeded flow at the given index, so a test can change it before
     * the scenario is run or loaded.
     */
    private static JSONObject flow(JSONObject scenario, int at) {
        return scenario.getJSONObject("store").getJSONArray("fcc_checkout_flow_detail").getJSONObject(at);
    }

    @Test
    void copiesLatestFlowsOnceADayAsFreshFlows() throws Exception {
        JSONObject s = scenario();
        // Marks seeded flow 1 as confirmed. The copy still comes out with status "B", no confirm
        // user or time, and every task status set to 'a'.
        flow(s, 1).fluentPut("flowstatus", "C").fluentPut("confirmuser", 1001).put("confirmtime", "2026-12-01");
        new ExampleHost().run(s);
        List<DynamicObject> flows = todays(600);
        assertEquals(2, flows.size());
        DynamicObject head = flows.stream().filter(f -> f.getLong("org") == 10).findFirst().get();
        // The copy for org 10 has all three of its task rows.
        assertEquals(3, head.get("tasknum"));
        assertEquals("B", head.getString("flowstatus"));
        assertNull(head.get("confirmuser"));
        assertNull(head.get("confirmtime"));
        assertEquals("[a, a, a]", head.getDynamicObjectCollection("taskentry").stream()
                .map(e -> e.getString("taskstatus")).collect(Collectors.toList()).toString());
        // Plan 601 gets no flow today.
        assertEquals(0, todays(601).size());
    }

    @Test
    void rebuildsParentsAndPredecessorsOnNewIds() throws Exception {
        ExampleHost.setUp(scenario());
        new CreateFlowTask().execute(RequestContext.get(), new HashMap<>());
        DynamicObject flow = todays(600).stream().filter(f -> f.getLong("org") == 10).findFirst().get();
        Map<Long, Long> idByTask = new HashMap<>();
        Map<Long, Long> pidByTask = new HashMap<>();
        // Task numbers carry over unchanged to the copy, so they are used to match each task with
        // its new row id and parent id.
        for (DynamicObject e : flow.getDynamicObjectCollection("taskentry")) {
            idByTask.put(e.getLong("tasknumber"), e.getLong("id"));
            pidByTask.put(e.getLong("tasknumber"), e.getLong("pid"));
        }
        // Task 712's parent is now the new row id of task 711.
        assertEquals(idByTask.get(711L), pidByTask.get(712L));
        List<DynamicObject> pre = DataStore.query("fcc_checkout_pretasks",
                new QFilter("flowid", "=", flow.getLong("id")).toArray());
        assertEquals(1, pre.size());
        // Exactly one predecessor record exists: task 713's new row waits on task 712's new row,
        // and bizbooktype 31 is carried over.
        assertEquals(idByTask.get(713L), pre.get(0).getLong("taskrowid"));
        DynamicObject row = pre.get(0).getDynamicObjectCollection("entryentity").get(0);
        assertEquals(idByTask.get(712L), row.getLong("othertaskid"));
        assertEquals(31L, row.getLong("bizbooktype"));
    }

    @Test
    void aLaterFlowTakesNoPredecessorsOfAnEarlierOne() throws Exception {
        JSONObject s = scenario();
        // Gives the org 11 flow tasks 712 and 713, the same task numbers as org 10. Its copy still
        // gets no predecessor records.
        flow(s, 2).put("taskentry", JSON.parseArray("[{id: 912, seq: 1, tasknumber: 712, ebizorg: 10, type: 'GL', bizbooktype: 31},"
                + "{id: 913, seq: 2, tasknumber: 713, ebizorg: 10}]"));
        ExampleHost.setUp(s);
        new CreateFlowTask().execute(RequestContext.get(), new HashMap<>());
        DynamicObject branch = todays(600).stream().filter(f -> f.getLong("org") == 11).findFirst().get();
        assertEquals(List.of(), DataStore.query("fcc_checkout_pretasks", new QFilter("flowid", "=", branch.getLong("id")).toArray()));
    }
}
