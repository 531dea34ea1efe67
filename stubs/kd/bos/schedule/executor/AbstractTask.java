/*
 * Stand-in for the scheduler's task base class. The host sets the task id and calls execute; the
 * task reports progress and custom data (as JSON) onto its TaskInfo and reads the stop flag there.
 */
package kd.bos.schedule.executor;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.api.TaskInfo;

public abstract class AbstractTask {
    protected String taskId;

    public abstract void execute(RequestContext requestContext, Map<String, Object> params) throws KDException;

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    protected void feedbackProgress(int progress, String desc, Map<String, Object> customData) {
        TaskInfo task = task();
        task.setProgress(progress);
        task.setDesc(desc);
        if (customData != null) {
            feedbackCustomdata(customData);
        }
    }

    protected void feedbackCustomdata(Map<String, Object> customData) {
        task().setData(JSON.toJSONString(customData));
    }

    protected boolean isStop() {
        return task().isStop();
    }

    protected void stop() {
        throw new KDException("Task " + taskId + " stopped");
    }

    private TaskInfo task() {
        return ExecutorService.getInstance().getObjectFactory().getTaskDao().get(taskId);
    }
}
