/*
 * Stand-in for the platform's built-in error codes; only the system error is used.
 */
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode systemError = new ErrorCode("bos.systemError", "System error: %s");
}
