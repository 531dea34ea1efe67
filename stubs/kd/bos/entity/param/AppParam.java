/*
 * Stand-in for the platform's app parameter key: the app and the organization a parameter is
 * read for.
 */
package kd.bos.entity.param;

public record AppParam(String appId, Long orgId) {
}
