/*
 * Runs TaskDoingTask against the task-doing scenario and checks the "taskstatus" and time fields
 * of task entry rows in checkout flow details. Each test except the first calls setUp and then
 * run; the first drives the same scenario through ExampleHost.run. Rows are read back from the
 * store by flow id and row id after each run. change edits a row between runs so a later run sees
 * the new value. states takes a text snapshot of every flow detail for before-and-after checks.
 */
package kd.fi.fcc.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import example.ExampleHost;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

class TaskDoingTaskTest {
    private static void setUp() throws Exception {
        // Puts the scenario's data in place before the test's first run.
        ExampleHost.setUp(ExampleHost.load(Path.of("example/scenarios/task-doing.json")));
    }

    private static void run(Map<String, Object> params) {
        // Runs in the current thread's request context, with a parameter map that each test builds
        // fresh.
        new TaskDoingTask().execute(RequestContext.get(), params);
    }

    private static DynamicObject task(long flowId, long rowId) {
        // Reads from the store on every call, so an assertion sees what the last run saved. It
        // throws if no entry row has rowId.
        return DataStore.find("fcc_checkout_flow_detail", flowId).getDynamicObjectCollection("taskentry").stream()
                .filter(e -> e.getLong("id") == rowId).findFirst().get();
    }

    private static void change(long flowId, long rowId, String field, Object value) {
        DynamicObject flow = DataStore.find("fcc_checkout_flow_detail", flowId);
        // Every entry row with that id gets the value, not only the first.
        flow.getDynamicObjectCollection("taskentry").stream().filter(e -> e.getLong("id") == rowId)
                .forEach(e -> e.set(field, value));
        // The whole flow is saved back, so the next run reads the edited row.
        DataStore.save(new DynamicObject[] {flow});
    }

    private static String states() {
        // A null filter takes every flow detail. The text covers all fields, so a change to any
        // field of any row breaks an equality check against an earlier snapshot.
        return DataStore.query("fcc_checkout_flow_detail", null).toString();
    }

    @Test
    void setsDueManualTasksOfLeafOrgsGoing() throws Exception {
        new ExampleHost().run(ExampleHost.load(Path.of("example/scenarios/task-doing.json")));
        assertEquals("b", task(820, 822).getString("taskstatus"));
        // Row 822's actual start must equal row 821's actual end.
        assertEquals(task(820, 821).getDate("trueendtime"), task(820, 822).getDate("truestarttime"));
        // Row 823's actual start must instead equal its own planned start.
        assertEquals(task(820, 823).getDate("starttime"), task(820, 823).getDate("truestarttime"));
        assertEquals("a", task(820, 825).getString("taskstatus"));
        assertEquals("a", task(810, 811).getString("taskstatus"));
        assertEquals("a", task(850, 851).getString("taskstatus"));
        assertEquals("a", task(820, 830).getString("taskstatus"));
    }

    @Test
    void waitsOnPredecessorsFurtherBack() throws Exception {
        setUp();
        run(new HashMap<>());
        // Row 827 stays "a" while row 828 keeps its scenario status.
        assertEquals("a", task(820, 827).getString("taskstatus"));
        change(820, 828, "taskstatus", "c");
        run(new HashMap<>());
        // Once 828 is set to "c" and saved, a second run moves 827 to "b". The outcome for 827
        // therefore hangs on 828's status.
        assertEquals("b", task(820, 827).getString("taskstatus"));
    }

    @Test
    void waitsForStartTimeUpToTheCutOff() throws Exception {
        setUp();
        // A start at 23:59:58 today is later than the run time except in the day's last two
        // seconds.
        Calendar lateToday = Calendar.getInstance();
        lateToday.set(Calendar.HOUR_OF_DAY, 23);
        lateToday.set(Calendar.MINUTE, 59);
        lateToday.set(Calendar.SECOND, 58);
        change(840, 841, "starttime", lateToday.getTime());
        Map<String, Object> params = new HashMap<>();
        params.put("dimension", "true");
        // With "dimension" set to "true", row 841 is left at "a". A second run with no parameters
        // then moves it to "b".
        run(params);
        assertEquals("a", task(840, 841).getString("taskstatus"));
        run(new HashMap<>());
        assertEquals("b", task(840, 841).getString("taskstatus"));
        // Row 824 is still "a" after both runs.
        assertEquals("a", task(820, 824).getString("taskstatus"));
    }

    @Test
    void doesNothingWhenManualTaskIsOffOrUnset() throws Exception {
        setUp();
        String before = states();
        // Both runs are compared with the snapshot taken before either. The check fails if either
        // run changes anything, first with the parameter false and then with it cleared.
        SystemParamServiceHelper.setAppParameter("manualtask", false);
        run(new HashMap<>());
        assertEquals(before, states());
        SystemParamServiceHelper.clear();
        run(new HashMap<>());
        assertEquals(before, states());
    }
}
