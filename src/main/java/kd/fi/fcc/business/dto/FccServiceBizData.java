/*
 * The business data a service call receives: organizations, app and book type, period name and
 * dates. A plain bean.
 */
package kd.fi.fcc.business.dto;

import java.io.Serializable;

/**
 * All seven properties are text, the dates included, and nothing here parses or checks them. A
 * property that is never set stays null.
 */
public class FccServiceBizData implements Serializable {
    private String bizOrg;
    private String finOrg;
    private String appId;
    private String subAppId;
    private String periodName;
    private String startDate;
    private String endDate;

    public String getBizOrg() {
        return bizOrg;
    }

    public void setBizOrg(String bizOrg) {
        this.bizOrg = bizOrg;
    }

    /**
     * If this bean reaches fastjson as a service's bizData, its getters give keys such as finOrg
     * and periodName, the two keys SampleCheckService reads to build its message.
     */
    public String getFinOrg() {
        return finOrg;
    }

    public void setFinOrg(String finOrg) {
        this.finOrg = finOrg;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSubAppId() {
        return subAppId;
    }

    public void setSubAppId(String subAppId) {
        this.subAppId = subAppId;
    }

    public String getPeriodName() {
        return periodName;
    }

    public void setPeriodName(String periodName) {
        this.periodName = periodName;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
