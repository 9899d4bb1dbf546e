// Stand-in for the platform class: a thread pool that runs each task at once in the calling thread.
package kd.bos.threads;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * A task given a RequestContext runs under it, and the caller's context is put back afterwards. A failure
 * of an executed task stays in the task, as on a pool thread: it is logged and not thrown to the caller. A
 * submitted task answers a completed Future whose get() gives the result or throws ExecutionException.
 */
public class ThreadPool {
    private static final Log LOG = LogFactory.getLog(ThreadPool.class);
    private final String name;

    ThreadPool(String name) {
        this.name = name;
    }

    public void execute(Runnable task) {
        execute(task, null);
    }

    public void execute(Runnable task, RequestContext context) {
        RequestContext caller = RequestContext.get();
        if (context != null) {
            RequestContext.set(context);
        }
        try {
            task.run();
        } catch (RuntimeException e) {
            LOG.error("task of thread pool " + name + " failed", e);
        } finally {
            RequestContext.set(caller);
        }
    }

    public <T> Future<T> submit(Callable<T> task, RequestContext context) {
        FutureTask<T> future = new FutureTask<>(task);
        RequestContext caller = RequestContext.get();
        if (context != null) {
            RequestContext.set(context);
        }
        try {
            future.run();
        } finally {
            RequestContext.set(caller);
        }
        return future;
    }
}
