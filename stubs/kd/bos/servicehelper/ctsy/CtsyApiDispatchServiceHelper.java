/*
 * Stand-in for the platform's cross-tenant web API client: a call goes to the handler the host
 * registered for the API path; tenant addresses are built from the setting "ctsy.baseurl".
 */
package kd.bos.servicehelper.ctsy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import kd.bos.exception.KDException;
import kd.bos.ext.fi.ai.v2.fah.SysParamConfig;

public class CtsyApiDispatchServiceHelper {
    private static final Map<String, Function<Map<String, Object>, Object>> HANDLERS = new ConcurrentHashMap<>();

    public static Object invokeWebApi(String tenantId, String accountId, String url, Map<String, Object> params) {
        Function<Map<String, Object>, Object> handler = HANDLERS.get(url);
        if (handler == null) {
            throw new KDException("No web API registered at " + url);
        }
        return handler.apply(params);
    }

    public static String getUrl(String tenantCode, String accountId) {
        return SysParamConfig.get("ctsy.baseurl", "http://localhost:8080/") + tenantCode + "/" + accountId + "/";
    }

    public static void register(String url, Function<Map<String, Object>, Object> handler) {
        HANDLERS.put(url, handler);
    }

    public static void clear() {
        HANDLERS.clear();
    }
}
