/*
 * Stand-in for the platform's unchecked exception. Built from an error code, its message is the
 * code's pattern filled with the arguments; a Throwable last argument becomes the cause.
 */
package kd.bos.exception;

public class KDException extends RuntimeException {
    public KDException(ErrorCode code, Object... args) {
        super(code.code() + ": " + String.format(code.message(), args));
        if (args.length > 0 && args[args.length - 1] instanceof Throwable cause) {
            initCause(cause);
        }
    }

    public KDException(String message) {
        super(message);
    }
}
