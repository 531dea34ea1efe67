/*
 * Turns the raw results of service calls into FccServiceResult objects and can fill in missing
 * bill ids by running the returned filter. mapConvertToResultCt prefers a result embedded under
 * "data" and falls back to reading the top-level keys through mapConvertToResult.
 * transQFilterToIds then runs the result's customParam filter against its formId and stores the
 * matching ids, capped by SysParamConfigHelper.getMaxIdsSize.
 */
package kd.fi.fcc.business.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.fcc.business.dto.FccServiceResult;
import kd.fi.fcc.common.utils.FccStringUtils;

public class FccConvertHelper {

    private static final Log logger = LogFactory.getLog(FccConvertHelper.class);

    /**
     * 解析返回数据为结果对象
     */
    public static FccServiceResult mapConvertToResult(Map<String, Object> resultMap) {
        FccServiceResult fccServiceResult = new FccServiceResult();
        // Missing or null keys become empty strings, so the setters below never receive null.
        // Non-string values are stored as their String.valueOf text.
        String status = null != resultMap.get("status") ? String.valueOf(resultMap.get("status")) : "";
        String message = null != resultMap.get("message") ? String.valueOf(resultMap.get("message")) : "";
        String formId = null != resultMap.get("formid") ? String.valueOf(resultMap.get("formid")) : "";
        String ids = null != resultMap.get("ids") ? String.valueOf(resultMap.get("ids")) : "";
        String customParam = null != resultMap.get("customparam") ? String.valueOf(resultMap.get("customparam")) : "";

        fccServiceResult.setStatus(status);
        fccServiceResult.setMessage(message);
        fccServiceResult.setFormId(formId);
        fccServiceResult.setIds(ids);
        fccServiceResult.setCustomParam(customParam);

        return fccServiceResult;
    }

    /**
     * JSONObject implements Map, so this is the same parsing as mapConvertToResultCt.
     */
    public static FccServiceResult jsonConvertToResult(JSONObject ctResult) {
        return mapConvertToResultCt(ctResult);
    }

    /**
     * 解析结果
     * 优先解析data字段内容，解析不到时按整个结构解析
     *
     * @param apiResult
     * @return
     */
    public static FccServiceResult mapConvertToResultCt(Map<String, Object> apiResult) {
        Object data = apiResult.get("data");
        FccServiceResult dataObject = parseData(data);

        FccServiceResult fccServiceResult ;
        // A null from parseData covers a missing "data" key, an unsupported type and a failed
        // parse. In all three cases the top-level keys are used instead.
        if (null != dataObject) {
            fccServiceResult = dataObject;
        } else {
            fccServiceResult = mapConvertToResult(apiResult);
        }

        return fccServiceResult;
    }

    private static FccServiceResult parseData(Object data) {
        if (null == data) {
            return null;
        }

        FccServiceResult fccServiceResult = null;
        // Strings and JSONObjects are parsed from their JSON text, and an existing
        // FccServiceResult is used as is. Any other type yields null.
        if (data instanceof String || data instanceof JSONObject) {
            try {
                fccServiceResult = JSON.parseObject(data.toString(), FccServiceResult.class);
            } catch (Exception e) {
                // A parse failure is only logged, and null is returned so the caller falls back to
                // the whole map.
                logger.error(e.getMessage());
            }
        } else if (data instanceof FccServiceResult) {
            fccServiceResult = (FccServiceResult) data;
        }

        return fccServiceResult;
    }

    /**
     * Changes the given result in place. It runs only when formId is set, does not start with
     * "http", ids is empty and customParam holds a filter.
     */
    public static void transQFilterToIds(FccServiceResult fccServiceResult) {
        if (null == fccServiceResult) {
            return;
        }
        // 如果formId为空，则不需要处理
        if (StringUtils.isEmpty(fccServiceResult.getFormId())) {
            return;
        }
        // 如果formId是http开头，则不需要处理
        if (fccServiceResult.getFormId().startsWith("http")) {
            return;
        }
        // 如果ids不为空不需要处理
        if (StringUtils.isNotEmpty(fccServiceResult.getIds())) {
            return;
        }
        // 如果客户过滤条件为空不需要处理
        if (StringUtils.isEmpty(fccServiceResult.getCustomParam())) {
            return;
        }

        try {
            QFilter[] billFilters = FccStringUtils.parseQFilters(fccServiceResult.getCustomParam());
            List<Long> billIds = new LinkedList<>();

            // 查询单据
            try (DataSet dataSet = QueryServiceHelper.queryDataSet("FccQueryBillIds", fccServiceResult.getFormId(), "id", billFilters, null, -1)) {
                while (dataSet.hasNext()) {
                    billIds.add(dataSet.next().getLong("id"));

                    // 限定查询大小，查询到 maxIdsSize+1 条记录后停止查询
                    if (billIds.size() > SysParamConfigHelper.getMaxIdsSize()) {
                        String message = fccServiceResult.getMessage();
                        String msgPattern = ResManager.loadKDString("%1$s单据数量超过“%2$d”张。", "FccConvertHelper_0", "fi-fcc-business", new Object[0]);
                        String msg = String.format(msgPattern, message, SysParamConfigHelper.getMaxIdsSize());

                        fccServiceResult.setMessage(msg);
                        fccServiceResult.setTooManyIds(true);
                        return;
                    }
                }
            }

            // Ids are stored as a JSON array string, for example "[101,102]".
            fccServiceResult.setIds(JSON.toJSONString(billIds));
        } catch (Exception e) {
            // Errors from parsing the filter or from the query are logged and swallowed, so the
            // result keeps its empty ids.
            logger.error("transQFilterToIds error, fccServiceResult: {}", fccServiceResult, e);
        }
    }
}
