/*
 * Stand-in for the platform's URL service: the client address is the setting "domain.contexturl".
 */
package kd.bos.url;

import kd.bos.ext.fi.ai.v2.fah.SysParamConfig;

public class UrlService {
    public static String getDomainContextUrlByTenantCode(String tenantCode) {
        return SysParamConfig.get("domain.contexturl", "");
    }
}
