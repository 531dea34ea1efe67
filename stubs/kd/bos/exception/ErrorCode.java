/*
 * Stand-in for the platform's error code: a code and a message pattern (String.format style).
 */
package kd.bos.exception;

public record ErrorCode(String code, String message) {
}
