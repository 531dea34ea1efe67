/*
 * The other tenant's cross-tenant web API, played by the example: it runs the named service there
 * and answers with its result under "data".
 */
package example;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.function.Function;

import kd.fi.fcc.business.helper.FccExecuteServiceHelper;

public class CrossTenantApi implements Function<Map<String, Object>, Object> {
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
