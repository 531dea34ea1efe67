/*
 * Stand-in for the platform's query condition: property, compare operator and value, with more
 * conditions joined by and(). Compares = != < <= > >= and in on plain values, dates and reference
 * ids; numbers, and numeric text against a number, compare by value.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> and = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        and.add(new QFilter(property, cp, value));
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public String getProperty() {
        return property;
    }

    public String getCp() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** This condition and all that are joined to it. */
    public List<QFilter> conditions() {
        List<QFilter> all = new ArrayList<>();
        all.add(this);
        and.forEach(f -> all.addAll(f.conditions()));
        return all;
    }

    public boolean test(Object actual) {
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
                return !same(actual, value);
            case "in":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value
                        : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
                return values.stream().anyMatch(v -> same(actual, v));
            default:
                if (actual == null || value == null) {
                    return false;
                }
                int c = compare(actual, value);
                switch (cp) {
                    case "<":
                        return c < 0;
                    case "<=":
                        return c <= 0;
                    case ">":
                        return c > 0;
                    case ">=":
                        return c >= 0;
                    default:
                        // Any other operator, such as "like", throws here, although the platform's
                        // QFilter accepts "like" as a compare operator.
                        throw new IllegalArgumentException("unsupported compare: " + cp);
                }
        }
    }

    private static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        return compare(a, b) == 0;
    }

    /** Numbers (and numeric text against a number) by value, dates by time, anything else by its text; null sorts first. */
    public static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if ((a instanceof Number || b instanceof Number) && numeric(a) && numeric(b)) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        return a.toString().compareTo(b.toString());
    }

    private static boolean numeric(Object o) {
        return o instanceof Number || o.toString().trim().matches("-?\\d+(\\.\\d+)?");
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (and.isEmpty() ? "" : " and " + and);
    }
}
