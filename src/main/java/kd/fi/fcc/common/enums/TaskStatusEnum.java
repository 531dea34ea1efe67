/*
 * The status of a checkout task entry or service log row.
 */
package kd.fi.fcc.common.enums;

public enum TaskStatusEnum {
    NOT_START("a"), DOING("b"), DONE("c"), FAILED("d"), WARN("e");

    private final String type;

    TaskStatusEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
