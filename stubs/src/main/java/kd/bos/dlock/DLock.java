// Stand-in for the platform class: a named lock shared by the whole run, released on close.
package kd.bos.dlock;

import java.util.concurrent.locks.ReentrantLock;

import standin.Store;

public class DLock implements AutoCloseable {
    private final String name;
    private ReentrantLock lock;

    private DLock(String name) {
        this.name = name;
    }

    public static DLock create(String name) {
        return new DLock(name);
    }

    /** Waits until no other holder has the lock of this name. */
    public void lock() {
        lock = (ReentrantLock) Store.scratch("DLock").computeIfAbsent(name, k -> new ReentrantLock());
        lock.lock();
    }

    @Override
    public void close() {
        if (lock != null && lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }
}
