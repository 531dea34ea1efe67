/*
 * Builds field names of the checkout entities.
 */
package kd.fi.fcc.common.constant;

public class FCCField {
    /**
     * The id field of a reference, e.g. "tasknumber" gives "tasknumber_id".
     */
    public static String id_(String field) {
        return field + "_id";
    }
}
