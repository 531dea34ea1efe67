/*
 * Stand-in for the platform's query result set: a list of rows read once, front to back, by
 * hasNext/next or by iteration. Both the in-memory store and the H2 database hand back this type.
 */
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private final List<Row> rows;
    private int next;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public boolean hasNext() {
        return next < rows.size();
    }

    public Row next() {
        return rows.get(next++);
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.subList(next, rows.size()).iterator();
    }

    @Override
    public void close() {
        next = rows.size();
    }
}
