/*
 * Stand-in for the platform's user-set filter condition of an early warning. The data source
 * plug-ins here only pass it along, so it carries nothing.
 */
package kd.bos.entity.filter;

public class FilterCondition {
}
