/*
 * Stand-in for the platform's close callback: the plug-in class and the action id told when a
 * form closes.
 */
package kd.bos.form;

public class CloseCallBack {
    private String className;
    private String actionId;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }
}
