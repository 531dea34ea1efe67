/*
 * A sample multi-tenant plug-in that the example registers: it names the tenant (ctsy_tenant)
 * that the business organization belongs to.
 */
package example;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.fcc.business.ext.FccMultiTenantService;

public class SampleTenantPlugin implements FccMultiTenantService {
    @Override
    public String getTenantNumber(Long code, String appId) {
        DynamicObject tenant = BusinessDataServiceHelper.loadSingle("ctsy_tenant", "number", new QFilter("org", "=", code).toArray());
        return tenant == null ? null : tenant.getString("number");
    }
}
