/*
 * Stand-in for the platform's early-warning context: the schedule being run.
 */
package kd.bos.entity.earlywarn;

import kd.bos.entity.earlywarn.warn.WarnSchedule;

public class EarlyWarnContext {
    private WarnSchedule warnSchedule;

    public WarnSchedule getWarnSchedule() {
        return warnSchedule;
    }

    public void setWarnSchedule(WarnSchedule warnSchedule) {
        this.warnSchedule = warnSchedule;
    }
}
