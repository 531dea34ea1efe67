/*
 * Reads typed values from SysParamConfig by key, with a default string used when the key is
 * absent. Includes the limit on how many bill ids a service result may carry.
 */
package kd.fi.fcc.business.helper;

import kd.bos.ext.fi.ai.v2.fah.SysParamConfig;

public class SysParamConfigHelper {

    /**
     * 获取 int 型参数，无默认值
     *
     * @param key 参数键
     * @return 参数值
     */
    public static int getInteger(String key) {
        return getInteger(key, null);
    }

    /**
     * 获取 int 型参数
     *
     * @param key          参数键
     * @param defaultValue 不存在时的默认值
     * @return 参数值
     */
    public static int getInteger(String key, String defaultValue) {
        // Integer.parseInt throws NumberFormatException when the stored value is not a whole
        // number.
        return Integer.parseInt(getParamConfig(key, defaultValue));
    }

    /**
     * 获取 boolean 型参数，读不到时返回 false
     *
     * @param key 参数键
     * @return 参数值
     */
    public static boolean getBoolean(String key) {
        return getBoolean(key, "false");
    }
    
    /**
     * 获取 boolean 型参数
     *
     * @param key          参数键
     * @param defaultValue 不存在时的默认值
     * @return 参数值
     */
    public static boolean getBoolean(String key, String defaultValue) {
        // Boolean.parseBoolean gives true only for "true" in any case. Any other text, including
        // null, gives false.
        return Boolean.parseBoolean(getParamConfig(key, defaultValue));
    }

    /**
     * 返回查询结果集支持的最大数量
     * 默认值是100000
     */
    public static int getMaxIdsSize() {
        // transQFilterToIds uses this limit, stopping once it has read one id past it.
        return getInteger("fcc.service.result.ids.max.size", "100000");
    }

    public static boolean openCtsyBillListUseUrl() {
        return getBoolean("fcc.ctsy.billlist.use.url", "false");
    }


    /**
     * All typed getters go through this method, so every lookup shares the same key and default
     * handling.
     */
    private static String getParamConfig(String key, String defaultValue) {
        return SysParamConfig.get(key, defaultValue);
    }

}
