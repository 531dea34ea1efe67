/*
 * Checks three helpers against a fresh database state: one writes a task entry's status and run
 * times into t_fcc_checkflow_det_entry, and one reads system-parameter settings with their
 * defaults. setUp seeds a single entry, with id 1, status 'a' and both times filled, and it sets
 * context user 7 before each test. Each write test calls the helper on entry 1 and then reads the
 * only row back through row(). The settings test sets parameters in SysParamConfig between reads
 * to show the default and the set value.
 */
package kd.fi.fcc.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSON;

import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.ExampleHost;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.ext.fi.ai.v2.fah.SysParamConfig;

class CheckOutTaskHelperTest {
    /**
     * Runs before each test, so both write tests start from the same seeded entry and user id 7.
     */
    @BeforeEach
    void setUp() throws Exception {
        ExampleHost.setUp(JSON.parseObject("{\"context\": {\"userId\": 7}, \"sql\": [\"INSERT INTO t_fcc_checkflow_det_entry "
                + "(fentryid, ftaskstatus, ftruestarttime, ftrueendtime) VALUES (1, 'a', '2026-12-01 08:00:00', '2026-12-01 09:00:00')\"]}"));
    }

    @Test
    void writeTaskFlowStatusWritesOnlyTheGivenTimeAndTheCurrentUser() {
        Date start = new Date(1_800_000_000_000L);
        // The end time passed here is null. The assertions show that writeTaskFlowStatus keeps the
        // seeded end time in that case, and that it stamps fexecutorid with the context user, 7.
        CheckOutTaskHelper.writeTaskFlowStatus(1L, "b", start, null);
        Row row = row();
        assertEquals("b", row.getString("ftaskstatus"));
        assertEquals(start.getTime(), ((Date) row.get("ftruestarttime")).getTime());
        assertEquals("2026-12-01 09:00:00.0", row.getString("ftrueendtime"));
        assertEquals(7L, row.getLong("fexecutorid"));
    }

    @Test
    void writeTaskFlowStatusAndTwoDateWritesBothTimesNullsIncluded() {
        Date end = new Date(1_800_000_000_000L);
        // Unlike writeTaskFlowStatus, this helper writes the null start time through as null, and
        // it leaves fexecutorid unset.
        CheckOutTaskHelper.writeTaskFlowStatusAndTwoDate(1L, "c", null, end);
        Row row = row();
        assertEquals("c", row.getString("ftaskstatus"));
        assertNull(row.get("ftruestarttime"));
        assertEquals(end.getTime(), ((Date) row.get("ftrueendtime")).getTime());
        assertNull(row.get("fexecutorid"));
    }

    @Test
    void settingsAreReadWithTheirDefaults() {
        // With nothing set, the id cap reads 100000. An absent flag reads false, and the value
        // "TRUE" reads as true, so the case of the text does not matter.
        assertEquals(100000, SysParamConfigHelper.getMaxIdsSize());
        SysParamConfig.set("fcc.service.result.ids.max.size", "20");
        SysParamConfig.set("flag", "TRUE");
        assertEquals(20, SysParamConfigHelper.getMaxIdsSize());
        assertEquals(true, SysParamConfigHelper.getBoolean("flag"));
        assertEquals(false, SysParamConfigHelper.getBoolean("missing"));
        assertEquals(false, SysParamConfigHelper.openCtsyBillListUseUrl());
        SysParamConfig.set("fcc.ctsy.billlist.use.url", "true");
        assertEquals(true, SysParamConfigHelper.openCtsyBillListUseUrl());
    }

    /**
     * Returns the first row of the table, which is entry 1, the only seeded row.
     */
    private static Row row() {
        try (DataSet rows = DB.queryDataSet("test", DBRoute.of("fi"), "SELECT * FROM t_fcc_checkflow_det_entry")) {
            return rows.next();
        }
    }
}
