// Stand-in for the platform class: makes thread pools; each runs its tasks at once in the calling thread.
package kd.bos.threads;

public class ThreadPools {
    public static ThreadPool newCachedThreadPool(String name, int coreSize, int maxQueueSize) {
        return new ThreadPool(name);
    }

    public static ThreadPool newCachedThreadPool(String name, int coreSize, int maxQueueSize, String appName) {
        return new ThreadPool(name);
    }

    public static ThreadPool newFixedThreadPool(String name, int size) {
        return new ThreadPool(name);
    }
}
