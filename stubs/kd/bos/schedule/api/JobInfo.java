/*
 * Stand-in for the scheduler's job description; the app the job belongs to.
 */
package kd.bos.schedule.api;

public class JobInfo {
    private String appId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
