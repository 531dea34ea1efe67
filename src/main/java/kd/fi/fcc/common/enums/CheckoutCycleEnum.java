/*
 * The cycle a checkout plan runs on: month end or day end.
 */
package kd.fi.fcc.common.enums;

public enum CheckoutCycleEnum {
    MONTH_END("month"), DAY_END("day");

    private final String value;

    CheckoutCycleEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
