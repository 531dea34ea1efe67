/*
 * Stand-in for the platform's transaction handle. The store is in memory, so the handle only
 * records how the transaction ended: committed, or rolled back when closed without a commit.
 */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    private String state = "active";

    public void commit() {
        state = "committed";
    }

    public void markRollback() {
        state = "rollback-only";
    }

    @Override
    public void close() {
        if (!state.equals("committed")) {
            state = "rolled back";
        }
    }

    @Override
    public String toString() {
        return "TXHandle[" + state + "]";
    }
}
