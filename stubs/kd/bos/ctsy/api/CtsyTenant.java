/*
 * Stand-in for the platform's cross-tenant tenant record: tenant id and account id.
 */
package kd.bos.ctsy.api;

public class CtsyTenant {
    private String tenantId;
    private Long accountId;

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }
}
