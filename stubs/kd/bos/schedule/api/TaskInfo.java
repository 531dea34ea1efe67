/*
 * Stand-in for the scheduler's record of one running task: progress, description, custom data
 * (JSON text), and the end and stop flags.
 */
package kd.bos.schedule.api;

public class TaskInfo {
    private int progress;
    private String desc;
    private String data;
    private boolean taskEnd;
    private boolean stop;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isTaskEnd() {
        return taskEnd;
    }

    public void setTaskEnd(boolean taskEnd) {
        this.taskEnd = taskEnd;
    }

    public boolean isStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }
}
