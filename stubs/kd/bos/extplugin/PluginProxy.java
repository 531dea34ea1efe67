/*
 * Stand-in for the platform's extension plug-in proxy: calls every plug-in the host registered
 * under a business code, in order, and gathers their results.
 */
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class PluginProxy<T> {
    private static final Map<String, List<Object>> PLUGINS = new ConcurrentHashMap<>();

    private final Class<T> type;
    private final String bizCode;

    private PluginProxy(Class<T> type, String bizCode) {
        this.type = type;
        this.bizCode = bizCode;
    }

    public static <T> PluginProxy<T> create(Class<T> type, String bizCode) {
        return new PluginProxy<>(type, bizCode);
    }

    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        for (Object plugin : PLUGINS.getOrDefault(bizCode, List.of())) {
            results.add(call.apply(type.cast(plugin)));
        }
        return results;
    }

    public static void register(String bizCode, Object plugin) {
        PLUGINS.computeIfAbsent(bizCode, code -> new CopyOnWriteArrayList<>()).add(plugin);
    }

    public static void clear() {
        PLUGINS.clear();
    }
}
