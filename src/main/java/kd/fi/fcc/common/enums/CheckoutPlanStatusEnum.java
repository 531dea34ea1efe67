/*
 * The release status of a checkout plan.
 */
package kd.fi.fcc.common.enums;

public enum CheckoutPlanStatusEnum {
    RELEASE("B"), PARTRELEASE("C");

    private final String type;

    CheckoutPlanStatusEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
