/*
 * Holds the inputs of one reconciliation run (opening-balance flag, application number,
 * organization, business book and period) and gives them a JSON form for logging.
 */
package kd.fi.fcc.business.dto;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.util.JSONUtils;

/**
 * 对账参数
 */
public class ReconciliationParam {

    /**
     * 是否期初
     */
    private Boolean init;

    /**
     * 应用编码
     */
    private String appNumber;

    /**
     * 组织
     */
    private Long orgId;

    /**
     * 业务账簿
     */
    private Long bizBookId;

    /**
     * 期间
     */
    private Long periodId;

    /**
     * Returns the boxed flag as stored, so it is null until setInit is called; unboxing it
     * directly in a condition would then throw NullPointerException.
     */
    public Boolean getInit() {
        return init;
    }

    public void setInit(Boolean init) {
        this.init = init;
    }

    public String getAppNumber() {
        return appNumber;
    }

    public void setAppNumber(String appNumber) {
        this.appNumber = appNumber;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getBizBookId() {
        return bizBookId;
    }

    public void setBizBookId(Long bizBookId) {
        this.bizBookId = bizBookId;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    @Override
    public String toString() {
        try {
            return JSONUtils.toString(this);
        } catch (Exception e) {
            // Serialization failures are rethrown unchecked as KDException with systemError, so
            // toString can throw.
            throw new KDException(BosErrorCode.systemError, new Object[]{e});
        }
    }
}
