/*
 * Tests two scheduled tasks, CopyCheckoutPlanTask and SaveCheckoutViewTask, through full scenario
 * runs and direct execute calls. The copy tests check the progress line and the copied plan's
 * name. They also check that a failing save surfaces as a KDBizException, that the error cached
 * under the task id is removed, and that no plan is stored. The view tests read
 * t_fcc_checkout_view_l and check three cases: texts are written for a new view, saving again
 * replaces only that view's texts, and a failed save keeps the old texts. The class-level timeout
 * limits each test to 30 seconds.
 */
package kd.fi.fcc.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import example.ExampleHost;
import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.cache.AppCache;
import kd.bos.exception.KDBizException;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;

@Timeout(30)
class CopyAndSaveViewTaskTest {

    @Test
    void copiesThePlanFromTheModel() throws Exception {
        List<String> lines = new ExampleHost().run(scenario("copy-plan.json"));
        // The second printed line is the progress report of 2 with the plan-copy message.
        assertEquals("progress: 2 正在执行计划相关流程复制。", lines.get(1));
        assertEquals(List.of("Month-end close (copy)"), names("fcc_checkout_plan", "P-MONTH-COPY"));
    }

    @Test
    void copyRaisesTheSaveErrorsAndClearsThem() throws Exception {
        JSONObject s = scenario("copy-plan.json");
        ExampleHost.setUp(s);
        // A random task id makes the cache key CopyCheckoutPlanTask_error plus the id unique to
        // this run, so the null check afterwards proves the key was cleared.
        String taskId = UUID.randomUUID().toString();
        // Step 1 of the scenario copies a plan without a name. The exception carries the
        // required-field message, and nothing is saved under P-NO-NAME.
        KDBizException e = assertThrows(KDBizException.class, () -> run(new CopyCheckoutPlanTask(), taskId, params(s, 1)));
        assertTrue(e.getMessage().contains("Field \"name\" is required."));
        assertEquals(List.of(), names("fcc_checkout_plan", "P-NO-NAME"));
        assertNull(AppCache.get("fcc").get("CopyCheckoutPlanTask_error" + taskId, String.class));
    }

    @Test
    void savesTheViewAndPointsItsTextsAtIt() throws Exception {
        List<String> lines = new ExampleHost().run(scenario("save-view.json"));
        assertEquals("progress: 10 正在执行结账组织视图同步。", lines.get(1));
        // Finds the saved view by its number and uses its primary key to read its texts. The two
        // locales come back in fpkid order.
        Object id = DataStore.query("fcc_checkout_view", new QFilter("number", "=", "V-GROUP").toArray()).get(0).getPkValue();
        assertEquals(List.of("zh_CN 集团视图", "en_US Group view"), texts(id));
    }

    @Test
    void savingAViewAgainReplacesOnlyItsOwnTexts() throws Exception {
        JSONObject s = scenario("save-view.json");
        ExampleHost.setUp(s);
        // Seeds one en_US text for view 900 and one for view 901. After view 900 is saved, only
        // its own text has changed.
        String insert = "INSERT INTO t_fcc_checkout_view_l VALUES (?, ?, 'en_US', ?)";
        DB.execute(DBRoute.of("fi"), insert, new Object[] {1, 900, "Old"});
        DB.execute(DBRoute.of("fi"), insert, new Object[] {2, 901, "Other"});
        JSONObject params = params(s, 0);
        // The model carries id 900, so the save targets the seeded view, and its single en_US text
        // replaces "Old".
        params.put("model", "{\"id\": 900, \"number\": \"V-GROUP\", \"name\": \"Group view\", \"multilanguagetext\": [{\"localeid\": \"en_US\", \"name\": \"Group\"}]}");
        run(new SaveCheckoutViewTask(), "t", params);
        assertEquals(List.of("en_US Group"), texts(900));
        assertEquals(List.of("en_US Other"), texts(901));
    }

    @Test
    void viewRaisesTheOperationErrorsAndKeepsTheOldTexts() throws Exception {
        JSONObject s = scenario("save-view.json");
        ExampleHost.setUp(s);
        DB.execute(DBRoute.of("fi"), "INSERT INTO t_fcc_checkout_view_l VALUES (1, 900, 'en_US', 'Old')", new Object[0]);
        JSONObject params = params(s, 1);
        // Adds id 900 to the failing step's model so the refused save targets the seeded view. No
        // view is stored, and the old text survives.
        params.put("model", params.getString("model").replace("{\"number\"", "{\"id\": 900, \"number\""));
        KDBizException e = assertThrows(KDBizException.class, () -> run(new SaveCheckoutViewTask(), "t", params));
        assertTrue(e.getMessage().contains("Field \"number\" is required."));
        assertEquals(List.of(), DataStore.query("fcc_checkout_view", null));
        assertEquals(List.of("en_US Old"), texts(900));
    }

    private static JSONObject scenario(String file) throws Exception {
        return ExampleHost.load(Path.of("example/scenarios", file));
    }

    /**
     * Returns the params object nested in the scenario itself, so a put on it changes the
     * scenario.
     */
    private static JSONObject params(JSONObject s, int step) {
        return s.getJSONArray("steps").getJSONObject(step).getJSONObject("params");
    }

    /**
     * Sets the task id before execute, because the copy task's cached error key is built from it.
     */
    private static void run(AbstractTask task, String taskId, JSONObject params) {
        task.setTaskId(taskId);
        task.execute(RequestContext.get(), params);
    }

    private static List<String> names(String entity, String number) {
        List<String> names = new ArrayList<>();
        DataStore.query(entity, new QFilter("number", "=", number).toArray()).forEach(o -> names.add(o.getString("name")));
        return names;
    }

    /**
     * Compares fid as a string, so a Long or int view id both match. Returns "locale name" pairs
     * in fpkid order.
     */
    private static List<String> texts(Object viewId) {
        List<String> texts = new ArrayList<>();
        try (DataSet rows = DB.queryDataSet("t", DBRoute.of("fi"), "SELECT * FROM t_fcc_checkout_view_l ORDER BY fpkid")) {
            rows.forEach(r -> {
                if (String.valueOf(viewId).equals(r.getString("fid"))) {
                    texts.add(r.getString("flocaleid") + " " + r.getString("fname"));
                }
            });
        }
        return texts;
    }
}
