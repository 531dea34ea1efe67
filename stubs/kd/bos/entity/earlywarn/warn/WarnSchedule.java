/*
 * Stand-in for the platform's early-warning schedule; its number names the warning scheme.
 */
package kd.bos.entity.earlywarn.warn;

public class WarnSchedule {
    private String number;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
