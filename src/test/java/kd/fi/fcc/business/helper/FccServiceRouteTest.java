/*
 * Runs the service-routes scenario once through ExampleHost and indexes every task-log entry row
 * by its service id. The tests then check how each service was routed: run locally, run under an
 * ISV extension, answered through the integration cloud, run in another tenant, or refused. Other
 * tests load a scenario into the host and call FccTwTenantHelper and FccConvertHelper directly.
 * These cover tenant selection through the FccMultiTenantService plugin, turning a stored filter
 * into bill ids under the cap, reading a service answer map, and building a tenant list URL.
 */
package kd.fi.fcc.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import example.ExampleHost;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.extplugin.PluginProxy;
import kd.bos.orm.DataStore;
import kd.fi.fcc.business.dto.FccServiceResult;
import kd.fi.fcc.business.ext.FccMultiTenantService;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FccServiceRouteTest {
    /**
     * Entry rows from all fcc_execute_task_log records, keyed by the service field. These are
     * filled once for the whole class.
     */
    private static Map<Long, DynamicObject> rows;

    @BeforeAll
    static void runRoutes() throws Exception {
        rows = run("service-routes.json");
    }

    /**
     * Flattens the entryentity collections of every log into one map. If two rows share a service
     * id, the row read last wins.
     */
    private static Map<Long, DynamicObject> run(String file) throws Exception {
        new ExampleHost().run(ExampleHost.load(Path.of("example/scenarios", file)));
        Map<Long, DynamicObject> byService = new HashMap<>();
        for (DynamicObject log : DataStore.query("fcc_execute_task_log", null)) {
            log.getDynamicObjectCollection("entryentity").forEach(row -> byService.put(row.getLong("service"), row));
        }
        return byService;
    }

    @Test
    void standardServiceRunsLocallyAndGetsIdsWithinTheCap() {
        // Service 611 ends with ids "[903]" and no tenant id, which is the local run.
        DynamicObject row = rows.get(611L);
        assertEquals("e", row.getString("servicestatus"));
        assertEquals("[903]", row.getString("ids"));
        assertNull(row.get("tenantid"));
    }

    @Test
    void extensionServiceRunsUnderItsIsvPrefix() {
        assertEquals("c", rows.get(612L).getString("servicestatus"));
    }

    @Test
    void integrationCloudAnswerIsReadAndItsBillsPastTheCapAreFlagged() {
        // For service 613, the message comes from the integration cloud's answer. Because its
        // bills go past the cap, toomanyids is set and ids stays null.
        DynamicObject row = rows.get(613L);
        assertEquals("d", row.getString("servicestatus"));
        assertTrue(row.getString("servicemessage").startsWith("Head office this month: 3 unposted vouchers"));
        assertTrue(row.getBoolean("toomanyids"));
        assertNull(row.get("ids"));
    }

    @Test
    void multiTenantServiceRunsInTheOtherTenantAndIsStamped() {
        // Service 614 ran in tenant-b, and the row is stamped with that tenant id and account "7".
        DynamicObject row = rows.get(614L);
        assertEquals("e", row.getString("servicestatus"));
        assertEquals("[903]", row.getString("ids"));
        assertEquals("tenant-b", row.getString("tenantid"));
        assertEquals("7", row.getString("accountid"));
    }

    @Test
    void unroutableServiceGivesAnError() {
        DynamicObject row = rows.get(615L);
        assertEquals("d", row.getString("servicestatus"));
        assertEquals("当前服务不可执行，请检查修改结账集成配置。", row.getString("servicemessage"));
    }

    @Test
    void pluginTenantOfTheOrgsOwnTenantIsRefused() throws Exception {
        // Runs a second scenario, in which the plugin's tenant is the organisation's own tenant,
        // so service 614 is refused with status 'd'.
        DynamicObject row = run("tenant-refused.json").get(614L);
        assertEquals("d", row.getString("servicestatus"));
        assertEquals("当前服务不可执行，多租户组织id与业务组织不符。", row.getString("servicemessage"));
    }

    @Test
    void tenantCheckPassesTypeOneOrAnotherTenantAndRefusesAnOrgWithoutTenant() throws Exception {
        // Both tenants are saved against org 20. CT-1 has type "1" and CT-B has type "2". Org 10
        // passes with either tenant, and the type-1 call returns tenant-a and account "1". Org 30
        // gets ERROR even with CT-B.
        ExampleHost.setUp(ExampleHost.load(Path.of("example/scenarios/tenant-refused.json")));
        tenant("CT-1", "1", "tenant-a");
        tenant("CT-B", "2", "tenant-b");
        String[] named = new String[1];
        // Clears the registered plugins so that only this lambda answers for the bizcode. The
        // lambda returns whatever tenant number named[0] holds, and the one-element array lets the
        // test switch that number between calls.
        PluginProxy.clear();
        PluginProxy.register(FccMultiTenantService.BIZCODE, (FccMultiTenantService) (org, app) -> named[0]);
        named[0] = "CT-1";
        FccServiceResult result = callTenant(10L);
        assertEquals("PASS", result.getStatus());
        assertEquals("tenant-a", result.getTenantId());
        assertEquals("1", result.getAccountId());
        named[0] = "CT-B";
        assertEquals("PASS", callTenant(10L).getStatus());
        assertEquals("ERROR", callTenant(30L).getStatus());
    }

    /**
     * Saves a ctsy_tenant row with the given number, type and tenant id, always tied to org 20.
     */
    private static void tenant(String number, String type, String tenantId) {
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType("ctsy_tenant"));
        row.set("number", number);
        row.set("tenanttype", type);
        row.set("tenantid", tenantId);
        row.set("org", 20L);
        DataStore.save(new DynamicObject[] {row});
    }

    private static FccServiceResult callTenant(long org) {
        // Map.of gives an immutable map, so it is copied into a HashMap and the helper receives a
        // map it can change.
        Map<String, Object> params = new HashMap<>(Map.of("unposted", 0, "bizData", Map.of("finOrg", "F")));
        return FccTwTenantHelper.getTenant("fi", "gl", "VoucherCheckService", "check", "KDIERP", "1", org, null, params);
    }

    @Test
    void filterIdsAreKeptUpToTheCap() throws Exception {
        ExampleHost.setUp(ExampleHost.load(Path.of("example/scenarios/service-routes.json")));
        // With the filter id <= 902 applied to the scenario's gl_voucher bills, the result is
        // [901,902]. That is within the cap, so the result is not flagged.
        FccServiceResult atCap = result("gl_voucher", "", "[[\"id\",\"<=\",902]]");
        FccConvertHelper.transQFilterToIds(atCap);
        assertEquals("[901,902]", atCap.getIds());
        assertFalse(atCap.isTooManyIds());
    }

    @Test
    void resultsWithIdsOrAnAddressAreLeftAsTheyAre() throws Exception {
        ExampleHost.setUp(ExampleHost.load(Path.of("example/scenarios/service-routes.json")));
        // A result that already has ids, or whose formId is an address, is left alone: its ids
        // stay as given and it is not flagged.
        FccServiceResult given = result("gl_voucher", "[1]", "[[\"billstatus\",\"=\",\"A\"]]");
        FccServiceResult address = result("http://bills", "", "[[\"billstatus\",\"=\",\"A\"]]");
        FccConvertHelper.transQFilterToIds(given);
        FccConvertHelper.transQFilterToIds(address);
        assertEquals("[1]", given.getIds());
        assertEquals("", address.getIds());
        assertFalse(given.isTooManyIds() || address.isTooManyIds());
    }

    /**
     * Puts the filter JSON in customParam, which is where transQFilterToIds reads it from.
     */
    private static FccServiceResult result(String formId, String ids, String filter) {
        FccServiceResult result = new FccServiceResult();
        result.setMessage("m");
        result.setFormId(formId);
        result.setIds(ids);
        result.setCustomParam(filter);
        return result;
    }

    @Test
    void answerWithoutParsableDataIsReadFromItsTopLevel() {
        // Here data is the number 5, not JSON text, so the status and form id are read from the
        // top level. Once data holds JSON text, its PASS status replaces the top-level WARN.
        Map<String, Object> answer = new HashMap<>(Map.of("status", "WARN", "formid", "gl_voucher", "data", 5));
        FccServiceResult result = FccConvertHelper.mapConvertToResultCt(answer);
        assertEquals("WARN", result.getStatus());
        assertEquals("gl_voucher", result.getFormId());
        answer.put("data", "{\"status\":\"PASS\"}");
        assertEquals("PASS", FccConvertHelper.mapConvertToResultCt(answer).getStatus());
    }

    @Test
    void tenantUrlListsTheBillsInThatTenant() {
        // The ids appear in the Set's toString order, and the TreeSet sorts them as [901, 902]. An
        // empty id set gives null instead of a URL.
        assertEquals("http://localhost:8080/tenant-b/7/index.html?type=list&formId=bos_list&billFormId=gl_voucher&linkQueryPkIds=[901, 902]",
                FccTwTenantHelper.getTenantUrl("tenant-b", "7", "gl_voucher", new TreeSet<>(Set.of(901L, 902L))));
        assertNull(FccTwTenantHelper.getTenantUrl("tenant-b", "7", "gl_voucher", Set.of()));
    }
}
