/*
 * Stand-in for the platform's logger: messages with "{}" placeholders filled by the arguments in
 * order. LogFactory hands out a console implementation.
 */
package kd.bos.logging;

public interface Log {
    boolean isInfoEnabled();

    boolean isErrorEnabled();

    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Object... args);
}
