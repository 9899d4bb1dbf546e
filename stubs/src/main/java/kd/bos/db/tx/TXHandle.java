// Stand-in for the platform class: a transaction; marked for rollback, closing its outermost handle puts the store back.
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class TXHandle implements AutoCloseable {
    private static final ThreadLocal<Deque<TXHandle>> OPEN = ThreadLocal.withInitial(ArrayDeque::new);
    private final TXHandle root;
    private final Map<String, Map<Object, DynamicObject>> opened;
    private boolean rollback;

    private TXHandle(TXHandle root) {
        this.root = root == null ? this : root;
        this.opened = root == null ? Store.snapshot() : null;
    }

    static TXHandle open(boolean join) {
        Deque<TXHandle> open = OPEN.get();
        TXHandle handle = new TXHandle(join && !open.isEmpty() ? open.peek().root : null);
        open.push(handle);
        return handle;
    }

    public void markRollback() {
        root.rollback = true;
    }

    /** Writes go to the store at once, so there is nothing left to commit. */
    public void commit() {
    }

    @Override
    public void close() {
        OPEN.get().remove(this);
        if (root == this && rollback) {
            Store.restore(opened);
        }
    }
}
