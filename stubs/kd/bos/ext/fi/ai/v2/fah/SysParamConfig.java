/*
 * Stand-in for the platform's system settings: a map of text settings the host fills.
 */
package kd.bos.ext.fi.ai.v2.fah;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SysParamConfig {
    private static final Map<String, String> SETTINGS = new ConcurrentHashMap<>();

    public static String get(String key, String defaultValue) {
        return SETTINGS.getOrDefault(key, defaultValue);
    }

    public static void set(String key, String value) {
        SETTINGS.put(key, value);
    }

    public static void clear() {
        SETTINGS.clear();
    }
}
