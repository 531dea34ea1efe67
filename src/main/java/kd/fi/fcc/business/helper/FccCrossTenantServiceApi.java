/*
 * The receiving end of the cross-tenant service call that FccTwTenantHelper.getTenant posts to
 * /v2/fcc/cross/tenant/fccService: it reads the service item under paramMaps' "ctsyService", runs
 * it in this tenant through FccExecuteServiceHelper and answers with the result under "data".
 */
package kd.fi.fcc.business.helper;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.function.Function;

public class FccCrossTenantServiceApi implements Function<Map<String, Object>, Object> {
    @Override
    public Object apply(Map<String, Object> request) {
        Map<String, Object> paramMaps = (Map<String, Object>) request.get("paramMaps");
        JSONObject service = (JSONObject) paramMaps.get("ctsyService");
        Object result = FccExecuteServiceHelper.executeServiceLocalTenant(service.getString("cloudid"), service.getString("appid"),
                service.getString("serviceName"), service.getString("serviceMethod"), service.getString("srcSys"),
                service.getString("serviceType"), service.getString("isvId"), paramMaps);
        return Map.of("data", result.toString());
    }
}
