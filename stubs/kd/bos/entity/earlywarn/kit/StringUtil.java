/*
 * Stand-in for the platform's early-warning string kit, handing on to commons-lang3.
 */
package kd.bos.entity.earlywarn.kit;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {
    public static String[] split(String text, String separator) {
        return StringUtils.splitByWholeSeparator(text, separator);
    }
}
