/*
 * The kind of a checkout task: a task set or a manual task.
 */
package kd.fi.fcc.common.enums;

public enum TaskTypeEnum {
    TASK_SET("A"), MANUAL_TASKS("B");

    private final String type;

    TaskTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
