/*
 * Stand-in for the platform's JSON writer, handing on to fastjson; dates are written as
 * "yyyy-MM-dd HH:mm:ss".
 */
package kd.bos.util;

import com.alibaba.fastjson.JSON;

public class JSONUtils {
    public static String toString(Object value) {
        return JSON.toJSONStringWithDateFormat(value, "yyyy-MM-dd HH:mm:ss");
    }
}
