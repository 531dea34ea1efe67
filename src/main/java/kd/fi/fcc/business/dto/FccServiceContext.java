/*
 * The context of one service call: its nonce, the service id and the checkout task id. A plain
 * bean.
 */
package kd.fi.fcc.business.dto;

import java.io.Serializable;

public class FccServiceContext implements Serializable {
    private String nonce;
    private Long servicesId;
    private Long planExecuteTaskId;

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public Long getServicesId() {
        return servicesId;
    }

    public void setServicesId(Long servicesId) {
        this.servicesId = servicesId;
    }

    public Long getPlanExecuteTaskId() {
        return planExecuteTaskId;
    }

    public void setPlanExecuteTaskId(Long planExecuteTaskId) {
        this.planExecuteTaskId = planExecuteTaskId;
    }
}
