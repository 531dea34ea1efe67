/*
 * Chooses where a configured service item runs and returns its outcome as an FccServiceResult.
 * executeServiceItem reads the integration-cloud and multi-tenancy app parameters for the
 * organization and stores them, with the number, in paramMaps. It then either sends the call to
 * another tenant through FccTwTenantHelper or runs it locally. executeServiceLocalTenant reads
 * those paramMaps entries back, so it depends on executeServiceItem having filled them or on a
 * caller setting them.
 */
package kd.fi.fcc.business.helper;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.param.AppParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.fi.fcc.business.dto.FccServiceResult;
import kd.fi.fcc.common.enums.FccExecuteStatusEnum;

/**
 * 执行服务项，获取执行结果
 *
 */
public class FccExecuteServiceHelper {

    private static final Log log = LogFactory.getLog(FccExecuteServiceHelper.class);

    private static final String PARAM_INTEGRATION_CLOUD = "integrationcloud";
    // 多租户开关
    private static final String PARAM_MULTI_TENANCY = "multitenancy";

    /**
     * paramMaps is changed in place: "integrationCloud" and "number" are added, and on the
     * multi-tenant path more keys are replaced.
     */
    public static FccServiceResult executeServiceItem(String cloudId, String appId, String serviceName, String methodName,
                                                      String srcSys, String serviceType, String number, Long eBizOrgId, String isvId, Map<String, Object> paramMaps, boolean currentTenant) {
        log.info("ProgramTask executeServiceItem cloudId={},appId={},serviceName={},methodName={}, srcSys={},serviceType={},number={},eBizOrgId={},isvId={}, paramMapsJson={}",
                cloudId, appId, serviceName, methodName, srcSys, serviceType, number, eBizOrgId, isvId,
                SerializationUtils.toJsonString(paramMaps));
        // Parameters are read for this app id and scoped to the business organization eBizOrgId.
        AppParam param = new AppParam("44W6RTUA4SKG", eBizOrgId);

        // 1.判断是否走集成云
        Object integrationCloud = SystemParamServiceHelper.loadAppParameterFromCache(param, PARAM_INTEGRATION_CLOUD);
        paramMaps.put("integrationCloud", integrationCloud);

        // 2.判断是否多租户
        paramMaps.put("number", number);
        Object multiTenancy = SystemParamServiceHelper.loadAppParameterFromCache(param, PARAM_MULTI_TENANCY);
        log.info("ProgramTask param integrationCloud={},multiTenancy={}", integrationCloud, multiTenancy);

        // 开启多租户且不使用当前租户时走多租户接口，否则在当前租户执行
        if (StringUtils.equalsIgnoreCase("KDIERP", srcSys)
                && null != multiTenancy
                && (Boolean) multiTenancy
                && !currentTenant) {
            log.info("ProgramTask --- 多租户接口 ---");
            return FccTwTenantHelper.getTenant(cloudId, appId, serviceName, methodName, srcSys, serviceType, eBizOrgId, isvId, paramMaps);
        } else {
            return executeServiceLocalTenant(cloudId, appId, serviceName, methodName, srcSys, serviceType, isvId, paramMaps);
        }
    }

    /**
     * Picks the call style from srcSys and serviceType. For "KDIERP", type "2" goes through an ISV
     * service and type "1" through a business service. Other systems run only through the
     * integration cloud.
     */
    public static FccServiceResult executeServiceLocalTenant(String cloudId, String appId, String serviceName, String methodName,
                                                             String srcSys, String serviceType, String isvId, Map<String, Object> paramMaps) {
        FccServiceResult fccServiceResult;

        Object integrationCloud = paramMaps.get("integrationCloud");
        Object number = paramMaps.get("number");

        if (StringUtils.equalsIgnoreCase("KDIERP", srcSys) && StringUtils.equalsIgnoreCase("2", serviceType)) {
            // 二开接口返回类型
            log.info("ProgramTask --- 二开接口 ---");
            // For example, isvId "kd", cloudId "fi" and appId "fcc" give the prefix "kd.fi.fcc".
            String factoryQualifiedPrefix = isvId + "." + cloudId + "." + appId;
            Map<String, Object> resultMap = (Map<String, Object>) DispatchServiceHelper.invokeService(factoryQualifiedPrefix, appId, serviceName, methodName, new Object[] {paramMaps});
            fccServiceResult = FccConvertHelper.mapConvertToResult(resultMap);
        } else if (StringUtils.equalsIgnoreCase("KDIERP", srcSys) && StringUtils.equalsIgnoreCase("1", serviceType)) {
            // 标准星翰接口
            log.info("ProgramTask --- 标准星翰接口 ---");
            Map<String, Object> resultMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService(cloudId, appId, serviceName, methodName,
                    new Object[] { paramMaps });
            fccServiceResult = FccConvertHelper.mapConvertToResult(resultMap);
        } else if (!StringUtils.equalsIgnoreCase("KDIERP", srcSys) && null != integrationCloud && (Boolean) integrationCloud
                && StringUtils.equalsIgnoreCase("EIP", cloudId) && StringUtils.equalsIgnoreCase("iscb", appId)) {

            log.info("ProgramTask --- 集成云接口 ---");
            // The configured "EIP" cloud is replaced by "isc" only for this dispatch.
            cloudId = "isc";
            List<Object> list = new ArrayList<Object>(1);
            list.add(paramMaps);
            // The integration service takes the number, an array holding the single paramMaps, and
            // an empty string.
            JSONObject ctResult = (JSONObject) DispatchServiceHelper.invokeBizService(cloudId, appId, serviceName, methodName, new Object[] { number, list.toArray(), "" });
            fccServiceResult = FccConvertHelper.jsonConvertToResult(ctResult);
            log.info("fccServiceResult is:" + fccServiceResult);
        } else {
            // Unmatched combinations do not throw. They return an error status with a localized
            // message.
            fccServiceResult = new FccServiceResult();
            fccServiceResult.setStatus(FccExecuteStatusEnum.ERROR.getType());
            fccServiceResult.setMessage(ResManager.loadKDString("当前服务不可执行，请检查修改结账集成配置。", "ProgramTask_5", "fi-fcc-business", new Object[0]));
        }
        // A result that names its bills only by a filter gets their ids here, in the tenant that ran it.
        FccConvertHelper.transQFilterToIds(fccServiceResult);

        return fccServiceResult;
    }
}
