/*
 * The state of an asynchronous service call.
 */
package kd.fi.fcc.common.enums;

public enum AsynchronousStatusEnum {
    SEND("1");

    private final String type;

    AsynchronousStatusEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
