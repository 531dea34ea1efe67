/*
 * Stand-in for the platform's multilingual text value: one text per locale; getLocaleValue gives
 * the text of the current locale, or of any locale when that one is unset.
 */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class OrmLocaleValue extends LinkedHashMap<String, String> {
    public static final String CURRENT_LOCALE = "zh_CN";

    public OrmLocaleValue(String text) {
        put(CURRENT_LOCALE, text);
    }

    public OrmLocaleValue(Map<String, String> texts) {
        putAll(texts);
    }

    public String getLocaleValue() {
        String text = get(CURRENT_LOCALE);
        return text != null || isEmpty() ? text : values().iterator().next();
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
