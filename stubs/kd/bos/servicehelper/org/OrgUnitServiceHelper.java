/*
 * Stand-in for the platform's organization service: the root organization id is the setting
 * "org.rootid".
 */
package kd.bos.servicehelper.org;

import kd.bos.ext.fi.ai.v2.fah.SysParamConfig;

public class OrgUnitServiceHelper {
    public static long getRootOrgId() {
        return Long.parseLong(SysParamConfig.get("org.rootid", "1"));
    }
}
