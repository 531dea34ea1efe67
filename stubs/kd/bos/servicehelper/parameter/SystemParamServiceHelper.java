/*
 * Stand-in for the platform's app parameter service: parameters by name, set by the host; an
 * unset one reads as null.
 */
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.param.AppParam;

public class SystemParamServiceHelper {
    private static final Map<String, Object> PARAMETERS = new HashMap<>();

    public static Object loadAppParameterFromCache(AppParam param, String name) {
        return PARAMETERS.get(name);
    }

    public static void setAppParameter(String name, Object value) {
        PARAMETERS.put(name, value);
    }

    public static void clear() {
        PARAMETERS.clear();
    }
}
