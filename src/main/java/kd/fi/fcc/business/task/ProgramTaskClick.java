/*
 * Reacts when a user clicks a background task in the task list. A finished task is cleared, and if
 * it stored a JSON payload, its success and failure counts are shown as a message on the main
 * view. An unfinished task reopens the modal progress form on the parent view that started it,
 * unless that view is gone or a progress form is already open. The progress form receives the job
 * info, the app id and the task id, so it can follow the same task.
 */
package kd.fi.fcc.business.task;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.schedule.form.event.ItemClickEventArgs;

/**
 * @desc:程序类任务操作事件扩展，用于处理程序类任务指定按钮下一步操作
 */

public class ProgramTaskClick extends AbstractTaskClick {
    /**
     * 选择任务列表事件的按钮操作
     */
    @Override
    public void click(ClickEventArgs e) {
        super.click(e);
        TaskInfo taskInfo = this.queryTask();
        IFormView mainView = this.getMainView();
        IFormView parentView = this.getParentView();
        // 任务已结束，清除任务
        if (taskInfo.isTaskEnd()) {
            // The event is marked to clear the finished task even when no data payload was stored.
            e.setClearTask(true);
            String data = taskInfo.getData();
            // 获取data中存储的传递给页面的消息
            if (StringUtils.isNotEmpty(data)) {
                JSONObject dataObj = SerializationUtils.fromJsonString(data, JSONObject.class);
                // getIntValue yields 0 for a missing key, so a payload holding only successCount 5
                // reports 5 successes and 0 failures.
                int successCount = dataObj.getIntValue("successCount");
                int failureCount = dataObj.getIntValue("failureCount");
                String message = String.format(ResManager
                        .loadKDString("收款处理单据号同步完成，%1$s条成功，%2$s条失败。", "ProgramTaskClick_0", "fi-fcc-business", new Object[0]),
                        successCount, failureCount);
                mainView.showMessage(message);
            }
        } else {
            //如果任务未结束，且父页面为空，则页面已经关闭，无法继续显示进度界面
            if (parentView == null) {
                String message = ResManager
                        .loadKDString("启动任务的页面已经关闭，不能再打开进度界面。", "ProgramTaskClick_1", "fi-fcc-business", new Object[0]);
                mainView.showMessage(message);
                return;
            }
            showProgressForm(parentView);
        }
    }

    /**
     * 选择任务列表事件的链接操作
     */
    @Override
    public void itemClick(ItemClickEventArgs e) {

    }

    /**
     * 显示进度界面
     */
    private void showProgressForm(IFormView view) {
        // Returning here keeps repeated clicks from stacking a second modal progress form on the
        // parent view.
        if (this.isExistProgressForm()) {
            return;
        }

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("sch_taskprogress");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        if (StringUtils.isNotBlank(this.getJobFormInfo().getCaption())) {
            showParameter.setCaption(this.getJobFormInfo().getCaption());
        }
        // 获取任务所属的serviceAppId，然后传递给进度界面
        showParameter.getCustomParams().put("ServiceAppId", this.getJobFormInfo().getJobInfo().getAppId());
        // 记录任务信息到页面传参
        String jobInfoStr = SerializationUtils.toJsonString(this.getJobFormInfo());
        showParameter.getCustomParams().put("sch_clientjobinfo", jobInfoStr);
        // 记录任务id
        showParameter.getCustomParams().put("sch_taskid", getTaskId());
        /* 设置关闭时回调 */
        showParameter.setCloseCallBack(this.getJobFormInfo().getCloseCallBack());
        view.showForm(showParameter);
        this.getMainView().sendFormAction(view);
        // The page id is stored only after the form has been shown, so it refers to the form just
        // opened.
        this.setProgressPageId(showParameter.getPageId());
    }

    @Override
    public boolean release() {
        return true;
    }

}
