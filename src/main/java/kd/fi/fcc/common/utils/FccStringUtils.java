/*
 * Text helpers for service results: parses a bill filter from its JSON form and cuts values to
 * fit their columns.
 */
package kd.fi.fcc.common.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.orm.query.QFilter;

public class FccStringUtils {
    /**
     * Parses a JSON array of [property, compare, value] triples, e.g. [["billstatus","=","C"]].
     */
    public static QFilter[] parseQFilters(String customParam) {
        JSONArray array = JSON.parseArray(customParam);
        QFilter[] filters = new QFilter[array.size()];
        for (int i = 0; i < filters.length; i++) {
            JSONArray item = array.getJSONArray(i);
            filters[i] = new QFilter(item.getString(0), item.getString(1), item.get(2));
        }
        return filters;
    }

    public static String getSubString(String value, int length) {
        return value == null || value.length() <= length ? value : value.substring(0, length);
    }

    public static String getIdsTag(String ids) {
        return getSubString(ids, 255);
    }

    public static String getQFilterTag(String customParam) {
        return getSubString(customParam, 255);
    }
}
