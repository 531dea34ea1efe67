package kd.fi.fcc.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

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

    private static List<DynamicObject> todays(long planId) {
        QFilter f = new QFilter("plan", "=", planId).and("flowdate", "=", DateUtils.getCurrentDate());
        return DataStore.query("fcc_checkout_flow_detail", f.toArray());
    }

    @Test
    void copiesLatestFlowsOnceADay() throws Exception {
        new ExampleHost().run(scenario());
        List<DynamicObject> flows = todays(600);
        assertEquals(2, flows.size());
        DynamicObject head = flows.stream().filter(f -> f.getLong("org") == 10).findFirst().get();
        assertEquals(3, head.get("tasknum"));
        assertEquals("[a, a, a]", head.getDynamicObjectCollection("taskentry").stream()
                .map(e -> e.getString("taskstatus")).collect(Collectors.toList()).toString());
        assertEquals(0, todays(601).size());
    }

    @Test
    void rebuildsParentsAndPredecessorsOnNewIds() throws Exception {
        ExampleHost.setUp(scenario());
        new CreateFlowTask().execute(RequestContext.get(), new HashMap<>());
        DynamicObject flow = todays(600).stream().filter(f -> f.getLong("org") == 10).findFirst().get();
        Map<Long, Long> idByTask = new HashMap<>();
        Map<Long, Long> pidByTask = new HashMap<>();
        for (DynamicObject e : flow.getDynamicObjectCollection("taskentry")) {
            idByTask.put(e.getLong("tasknumber"), e.getLong("id"));
            pidByTask.put(e.getLong("tasknumber"), e.getLong("pid"));
        }
        assertEquals(idByTask.get(711L), pidByTask.get(712L));
        List<DynamicObject> pre = DataStore.query("fcc_checkout_pretasks",
                new QFilter("flowid", "=", flow.getLong("id")).toArray());
        assertEquals(1, pre.size());
        assertEquals(idByTask.get(713L), pre.get(0).getLong("taskrowid"));
        DynamicObject row = pre.get(0).getDynamicObjectCollection("entryentity").get(0);
        assertEquals(idByTask.get(712L), row.getLong("othertaskid"));
        assertEquals(31L, row.getLong("bizbooktype"));
    }
}
