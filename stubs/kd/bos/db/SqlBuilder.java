/*
 * Stand-in for the platform's SQL builder: SQL text with its parameters gathered in order.
 */
package kd.bos.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public void append(String text, Object... values) {
        sql.append(text);
        Collections.addAll(params, values);
    }

    public void appendIn(String field, Collection<?> values) {
        sql.append(' ').append(field).append(" in (").append(String.join(",", Collections.nCopies(values.size(), "?"))).append(')');
        params.addAll(values);
    }

    public String getSql() {
        return sql.toString();
    }

    public Object[] getParams() {
        return params.toArray();
    }
}
