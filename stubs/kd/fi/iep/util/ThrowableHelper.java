/*
 * Stand-in for the platform's exception helper: the stack trace as text.
 */
package kd.fi.iep.util;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class ThrowableHelper {
    public static String toString(Throwable throwable) {
        return ExceptionUtils.getStackTrace(throwable);
    }
}
