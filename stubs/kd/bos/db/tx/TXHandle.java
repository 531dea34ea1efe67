/*
 * Stand-in for the platform's transaction handle. The store is in memory, so commit, rollback and
 * close have nothing to do.
 */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    public void commit() {
    }

    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
