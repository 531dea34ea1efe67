/*
 * Stand-in for the platform's date helpers, handing on to commons-lang3.
 */
package kd.bos.ext.fi.util;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;

public class DateUtils {
    public static Date getCurrentDate() {
        return org.apache.commons.lang3.time.DateUtils.truncate(new Date(), Calendar.DATE);
    }

    public static String formatString(Date date, String pattern) {
        return DateFormatUtils.format(date, pattern);
    }
}
