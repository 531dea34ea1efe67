/*
 * Declares a plugin hook that returns a tenant number for a business organization and app id.
 */
package kd.fi.fcc.business.ext;

public interface FccMultiTenantService {
    String BIZCODE = "FCC_MULTI_TENANT_GETID";
    
    String getTenantNumber(Long eBizOrgId, String appId);
}
