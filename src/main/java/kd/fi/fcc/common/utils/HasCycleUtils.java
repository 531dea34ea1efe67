/*
 * Orders ids by their prerequisites with a depth-first walk; an id already visited is not walked
 * again, so a cycle ends the walk.
 */
package kd.fi.fcc.common.utils;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class HasCycleUtils {
    /**
     * Adds id to sorted after all of its not yet visited prerequisites in graph.
     */
    public static void dfs(Long id, Set<Long> visited, Map<Long, List<Long>> graph, List<Long> sorted) {
        visited.add(id);
        List<Long> preIds = graph.get(id);
        if (preIds != null) {
            for (Long preId : preIds) {
                if (!visited.contains(preId)) {
                    dfs(preId, visited, graph, sorted);
                }
            }
        }
        sorted.add(id);
    }
}
