/*
 * The outcome of one service call: status, message, the bill form and ids (or a filter) it
 * points at, and the tenant and account it ran in. A plain bean with a JSON text form.
 */
package kd.fi.fcc.business.dto;

import java.io.Serializable;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.util.JSONUtils;

/**
 * tooManyIds starts as false and every other property starts as null.
 */
public class FccServiceResult implements Serializable {
    private String status;
    private String message;
    private String formId;
    /**
     * customParam holds the JSON array of [property, compare, value] triples that
     * FccStringUtils.parseQFilters reads. FccStringUtils cuts both ids and customParam to 255
     * characters for their tags.
     */
    private String ids;
    private String customParam;
    private String tenantId;
    private String accountId;
    private boolean tooManyIds;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public String getCustomParam() {
        return customParam;
    }

    public void setCustomParam(String customParam) {
        this.customParam = customParam;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public boolean isTooManyIds() {
        return tooManyIds;
    }

    public void setTooManyIds(boolean tooManyIds) {
        this.tooManyIds = tooManyIds;
    }

    @Override
    public String toString() {
        // JSONUtils serializes the properties through their getters. Any failure is rethrown as an
        // unchecked KDException with the system error code, so logging a result or adding it to a
        // string can throw.
        try {
            return JSONUtils.toString(this);
        } catch (Exception e) {
            throw new KDException(BosErrorCode.systemError, new Object[]{e});
        }
    }
}
