/*
 * Carries the identifiers that locate a service call: tenant, cloud, app, service name and method,
 * source system, backend type and ISV. It is a plain serializable bean with a JSON text form.
 * Callers fill it through the setters and read it through the getters. No field is checked or
 * defaulted, so any field that is never set stays null.
 */
package kd.fi.fcc.business.dto;

import java.io.Serializable;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.util.JSONUtils;

public class FccCtsyService implements Serializable {
    /**
     * 租户
     */
    private String tenantCode;
    /**
     * 云
     */
    private String cloudid;
    /**
     * 应用标识
     */
    private String appid;
    /**
     * 服务名称
     */
    private String serviceName;
    /**
     * 服务方法名称
     */
    private String serviceMethod;
    /**
     * 服务来源标识
     */
    private String srcSys;
    /**
     * 服务后台类型
     */
    private String serviceType;
    /**
     * isv
     */
    private String isvId;

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getCloudid() {
        return cloudid;
    }

    public void setCloudid(String cloudid) {
        this.cloudid = cloudid;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceMethod() {
        return serviceMethod;
    }

    public void setServiceMethod(String serviceMethod) {
        this.serviceMethod = serviceMethod;
    }

    public String getSrcSys() {
        return srcSys;
    }

    public void setSrcSys(String srcSys) {
        this.srcSys = srcSys;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getIsvId() {
        return isvId;
    }

    public void setIsvId(String isvId) {
        this.isvId = isvId;
    }

    /**
     * Renders the bean as JSON through JSONUtils rather than the default identity string, so
     * logging or string concatenation shows the field values.
     */
    @Override
    public String toString() {
        try {
            return JSONUtils.toString(this);
        } catch (Exception e) {
            // Any failure during serialization surfaces as an unchecked KDException with
            // systemError and the cause as its argument, so even a toString call inside a log
            // statement can throw.
            throw new KDException(BosErrorCode.systemError, new Object[]{e});
        }
    }
}
