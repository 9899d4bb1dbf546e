// Stand-in for the platform class: the HR task executor; it runs each task at once in the calling thread.
package kd.bos.ext.hr.thread;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.threads.ThreadPools;

public class HRThreadExecutorService {
    /** taskType names the pool of the task (an enum of the caller); the task runs under requestContext. */
    public static void execute(Runnable task, Enum<?> taskType, RequestContext requestContext,
            OperationContext operationContext) {
        ThreadPools.newFixedThreadPool(taskType == null ? "HRThreadExecutorService" : taskType.name(), 1)
                .execute(task, requestContext);
    }
}
