/*
 * Stand-in for the task list's click plug-in base class. The host hands it the task id, the job
 * form info and the main and parent views; the task's state is read from the scheduler's store.
 * A progress form counts as open while the parent view still shows the page last recorded.
 */
package kd.bos.schedule.form;

import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.ExecutorService;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.schedule.form.event.ItemClickEventArgs;

public abstract class AbstractTaskClick {
    private static final Log log = LogFactory.getLog(AbstractTaskClick.class);

    private String taskId;
    private JobFormInfo jobFormInfo;
    private IFormView mainView;
    private IFormView parentView;
    private String progressPageId;

    public void click(ClickEventArgs e) {
        log.info("task {} clicked", taskId);
    }

    public abstract void itemClick(ItemClickEventArgs e);

    public boolean release() {
        return false;
    }

    public TaskInfo queryTask() {
        return ExecutorService.getInstance().getObjectFactory().getTaskDao().get(taskId);
    }

    public boolean isExistProgressForm() {
        return progressPageId != null && parentView instanceof FormView view
                && view.getShownForms().stream().anyMatch(form -> form.getPageId().equals(progressPageId));
    }

    public void setProgressPageId(String progressPageId) {
        this.progressPageId = progressPageId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public JobFormInfo getJobFormInfo() {
        return jobFormInfo;
    }

    public void setJobFormInfo(JobFormInfo jobFormInfo) {
        this.jobFormInfo = jobFormInfo;
    }

    public IFormView getMainView() {
        return mainView;
    }

    public void setMainView(IFormView mainView) {
        this.mainView = mainView;
    }

    public IFormView getParentView() {
        return parentView;
    }

    public void setParentView(IFormView parentView) {
        this.parentView = parentView;
    }
}
