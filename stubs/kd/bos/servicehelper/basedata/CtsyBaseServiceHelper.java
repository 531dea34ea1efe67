/*
 * Stand-in for the platform's cross-tenant base data service: an organization's tenant is the
 * ctsy_tenant row whose org is that organization; null when there is none.
 */
package kd.bos.servicehelper.basedata;

import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CtsyBaseServiceHelper {
    public static CtsyTenant getCtsyTenant(Long orgId) {
        DynamicObject row = BusinessDataServiceHelper.loadSingle("ctsy_tenant", "tenantid,accountid", new QFilter[] {new QFilter("org", "=", orgId)});
        if (row == null) {
            return null;
        }
        CtsyTenant tenant = new CtsyTenant();
        tenant.setTenantId(row.getString("tenantid"));
        tenant.setAccountId(row.getLong("accountid"));
        return tenant;
    }
}
