/*
 * The status of a checkout flow.
 */
package kd.fi.fcc.common.enums;

public enum CheckoutFlowStatusEnum {
    release("B");

    private final String type;

    CheckoutFlowStatusEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
