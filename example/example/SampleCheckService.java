/*
 * A sample integration service that the example registers: a check of unposted vouchers for the
 * organization and period it is given. The number comes from the service's "unposted" parameter
 * and is compared with its "limit" parameter: none passes, up to the limit warns, more fails. A
 * result that is not a pass names the vouchers by a filter on their "billstatus" parameter.
 */
package example;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;

public class SampleCheckService {
    /** Called as a standard or extension service, with the parameter map. */
    public Map<String, Object> check(Map<String, Object> params) {
        if (params.get("unposted") == null) {
            throw new KDBizException("The service has no \"unposted\" parameter.");
        }
        JSONObject bizData = (JSONObject) JSON.toJSON(params.get("bizData"));
        int unposted = Integer.parseInt(params.get("unposted").toString());
        long limit = params.get("limit") == null ? 0L : Long.parseLong(params.get("limit").toString());
        Map<String, Object> result = new HashMap<>();
        result.put("status", unposted == 0 ? "PASS" : unposted <= limit ? "WARN" : "ERROR");
        result.put("message", bizData.getString("finOrg") + " " + bizData.getString("periodName") + ": " + unposted + " unposted vouchers");
        if (unposted > 0) {
            result.put("formid", "gl_voucher");
            result.put("customparam", new JSONArray(List.of(List.of("billstatus", "=", params.get("billstatus")))).toJSONString());
        }
        return result;
    }

    /** Called through the integration cloud: the number, the parameter maps and a tag. */
    public JSONObject execute(String number, Object[] params, String tag) {
        JSONObject answer = new JSONObject();
        answer.put("data", new JSONObject(check((Map<String, Object>) params[0])));
        return answer;
    }
}
