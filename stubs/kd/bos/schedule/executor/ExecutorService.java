/*
 * Stand-in for the scheduler's executor service. Its task store keeps one TaskInfo per task id,
 * made on first use, where running tasks report and where a stop is requested.
 */
package kd.bos.schedule.executor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.schedule.api.TaskInfo;

public class ExecutorService {
    private static final ExecutorService INSTANCE = new ExecutorService();

    private final ObjectFactory objectFactory = new ObjectFactory();

    public static ExecutorService getInstance() {
        return INSTANCE;
    }

    public ObjectFactory getObjectFactory() {
        return objectFactory;
    }

    public static class ObjectFactory {
        private final TaskDao taskDao = new TaskDao();

        public TaskDao getTaskDao() {
            return taskDao;
        }
    }

    public static class TaskDao {
        private final Map<String, TaskInfo> tasks = new ConcurrentHashMap<>();

        public TaskInfo get(String taskId) {
            return tasks.computeIfAbsent(taskId, id -> new TaskInfo());
        }

        public void setStop(String taskId) {
            get(taskId).setStop(true);
        }
    }
}
