/*
 * The outcome a service call reports.
 */
package kd.fi.fcc.common.enums;

public enum FccExecuteStatusEnum {
    PASS("PASS"), WARN("WARN"), ERROR("ERROR");

    private final String type;

    FccExecuteStatusEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
