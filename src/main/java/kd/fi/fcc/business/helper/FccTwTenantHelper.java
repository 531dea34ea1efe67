/*
 * Runs a service item in another tenant via the cross-tenant web API and builds the list URL used
 * to open bills in that tenant. getTenant asks the FccMultiTenantService plugins for a tenant
 * number and looks up the organization's own tenant. It flattens the request objects in paramMaps
 * to JSON and posts them to a fixed API path. The returned map goes through FccConvertHelper, and
 * the result is stamped with the tenant and account used.
 */
package kd.fi.fcc.business.helper;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.CtsyBaseServiceHelper;
import kd.bos.servicehelper.ctsy.CtsyApiDispatchServiceHelper;
import kd.fi.fcc.business.dto.FccCtsyService;
import kd.fi.fcc.business.dto.FccServiceResult;
import kd.fi.fcc.business.ext.FccMultiTenantService;
import kd.fi.fcc.common.enums.FccExecuteStatusEnum;

public class FccTwTenantHelper {
    private static final Log log = LogFactory.getLog(FccTwTenantHelper.class);
    /**
     * Page appended to the tenant base URL in getTenantUrl.
     */
    private static final String HTML_PAGE_SUFFIX = "index.html";

    /**
     * Returns an error result without any remote call when the plugin's tenant fails the check
     * below. Otherwise it always returns the converted API result with tenantId and accountId set.
     */
    public static FccServiceResult getTenant(String cloudId, String appId, String serviceName, String methodName,
                                             String srcSys, String serviceType, Long eBizOrgId, String isvId, Map<String, Object> paramMaps) {
        FccServiceResult fccServiceResult = new FccServiceResult();
        // 获取租户
        String tenantNumber = multiTenantGetId(eBizOrgId, appId);
        log.info("FccTwTenantHelper getTenant tenantNumber: " + tenantNumber);
        String apiUrl = "/v2/fcc/cross/tenant/fccService";
        FccCtsyService fccCtsyService = new FccCtsyService();
        fccCtsyService.setCloudid(cloudId);
        fccCtsyService.setAppid(appId);
        fccCtsyService.setServiceName(serviceName);
        fccCtsyService.setServiceMethod(methodName);
        fccCtsyService.setSrcSys(srcSys);
        fccCtsyService.setServiceType(serviceType);
        fccCtsyService.setIsvId(isvId);
        // paramMaps holds this same object, so later changes to fccCtsyService are seen when it is
        // serialized below.
        paramMaps.put("ctsyService", fccCtsyService);

        CtsyTenant tenantByOrgId = CtsyBaseServiceHelper.getCtsyTenant(eBizOrgId);
        String tenantId = null;
        // When the organization has no tenant, tenantId stays null and the account id is sent as
        // the string "0".
        Long accountId = 0L;
        if (null != tenantByOrgId ) {
            tenantId = tenantByOrgId.getTenantId();
            accountId = tenantByOrgId.getAccountId();
        }
        log.info("FccTwTenantHelper TenantInfo : " + JSONObject.toJSONString(tenantByOrgId));

        if (null == tenantNumber) {
            // The round trip through JSON text turns the service descriptor, context and business
            // data into plain JSONObjects before they are posted. A missing entry becomes null.
            paramMaps.put("ctsyService", JSONObject.parseObject(JSONObject.toJSONString(paramMaps.get("ctsyService"))));
            paramMaps.put("fccServiceContext", JSONObject.parseObject(JSONObject.toJSONString(paramMaps.get("fccServiceContext"))));
            paramMaps.put("bizData", JSONObject.parseObject(JSONObject.toJSONString(paramMaps.get("bizData"))));

            log.info("FccTwTenantHelper ctsyService is: " + JSONObject.toJSONString(fccCtsyService));
            Map<String, Object> paramMap = new HashMap<String, Object>(1);
            paramMap.put("paramMaps", paramMaps);
            Map<String, Object> resultMap = (Map<String, Object>) CtsyApiDispatchServiceHelper.invokeWebApi(tenantId, accountId.toString(), apiUrl, paramMap);
            log.info("FccTwTenantHelper apiResult is: " + SerializationUtils.toJsonString(resultMap));

            fccServiceResult = FccConvertHelper.mapConvertToResultCt(resultMap);
        } else {
            DynamicObject tenant = BusinessDataServiceHelper.loadSingleFromCache("ctsy_tenant", "tenanttype,tenantid",
                    new QFilter[]{new QFilter("number", "=", tenantNumber)});

            String tenantType = tenant.getString("tenanttype");
            String pluginTenantId = tenant.getString("tenantid");

            // Rejects a tenant whose type is not "1" when its id equals the organization's tenant
            // id or the organization has no tenant. For example, type "2" with tenantid "T1" for
            // an organization in tenant "T1" is refused.
            if (!StringUtils.equals("1", tenantType) && (StringUtils.equals(pluginTenantId, tenantId) || null == tenantByOrgId)) {
                fccServiceResult.setStatus(FccExecuteStatusEnum.ERROR.getType());
                fccServiceResult.setMessage(ResManager.loadKDString("当前服务不可执行，多租户组织id与业务组织不符。", "FccTwTenantHelper_1", "fi-fcc-business", new Object[0]));
                return fccServiceResult;
            }

            // The code is set before the JSON round trip on the next line so that it reaches the
            // payload. It uses the organization's tenantId, not the tenantid read above.
            fccCtsyService.setTenantCode(tenantId);
            paramMaps.put("ctsyService", JSONObject.parseObject(JSONObject.toJSONString(paramMaps.get("ctsyService"))));
            paramMaps.put("fccServiceContext", JSONObject.parseObject(JSONObject.toJSONString(paramMaps.get("fccServiceContext"))));
            paramMaps.put("bizData", JSONObject.parseObject(JSONObject.toJSONString(paramMaps.get("bizData"))));

            log.info("FccTwTenantHelper ctsyService is: " + JSONObject.toJSONString(fccCtsyService));
            Map<String, Object> paramMap = new HashMap<String, Object>(1);
            paramMap.put("paramMaps", paramMaps);
            // The web API is always addressed with the organization's tenantId and accountId, in
            // both branches.
            Map<String, Object> resultMap = (Map<String, Object>) CtsyApiDispatchServiceHelper.invokeWebApi(tenantId, accountId.toString(), apiUrl, paramMap);
            log.info("FccTwTenantHelper apiResult is: " + SerializationUtils.toJsonString(resultMap));

            fccServiceResult = FccConvertHelper.mapConvertToResultCt(resultMap);
        }

        // Overwrites whatever tenant and account the remote call returned with the values used to
        // make it.
        fccServiceResult.setTenantId(tenantId);
        fccServiceResult.setAccountId(accountId.toString());
        return fccServiceResult;
    }

    /**
     * callReplace gathers one return value per registered plugin. Only the first is used, and an
     * empty list gives null.
     */
    private static String multiTenantGetId(Long eOrgId, String appId) {

        String tenantNumber = null;
        PluginProxy<FccMultiTenantService> pluginProxy = PluginProxy.create(FccMultiTenantService.class, FccMultiTenantService.BIZCODE);
        List<String> tenantNumberList = pluginProxy.callReplace(
                (FccMultiTenantService service) -> service.getTenantNumber(eOrgId, appId));
        if (tenantNumberList.size() != 0) {
            tenantNumber = tenantNumberList.get(0);
        }

        return tenantNumber;
    }

    /**
     * Returns null for a null or empty id set. Otherwise it returns the tenant base URL plus
     * "index.html" and a list query string.
     */
    public static String getTenantUrl(String tenantCode, String accountId, String billFormId, Set<Long> pkIds){
        if (null != pkIds && !pkIds.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            String preFixUrl = CtsyApiDispatchServiceHelper.getUrl(tenantCode, accountId);
            sb.append(preFixUrl).append(HTML_PAGE_SUFFIX);
            sb.append("?type=list&formId=bos_list")
                    .append("&billFormId=").append(billFormId)
                    .append("&linkQueryPkIds=").append(pkIds);
            return sb.toString();
        }
        return null;
    }
}
