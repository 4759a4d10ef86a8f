package com.telnorix.tools.tpool;

/**
 * Hands out threads for background work. It is unbounded: many runnables never end, so each
 * call gets a thread of its own.
 */
public class ThreadPool {
    private static ThreadPool defaultPool;
    private int count;

    /**
     * Created on first use. The lock ensures callers share one instance.
     */
    public static synchronized ThreadPool getDefaultThreadPool() {
        if (defaultPool == null)
            defaultPool = new ThreadPool();
        return defaultPool;
    }

    /**
     * Starts r at once on a daemon thread.
     * 
     * @return the thread that runs r
     */
    public Thread allocateThread(Runnable r) {
        Thread t;
        // Only the counter is locked, so names are unique: glopex-pool-1, glopex-pool-2, and so
        // on.
        synchronized (this) {
            t = new Thread(r, "glopex-pool-" + (++count));
        }
        // Must come before start(), which would otherwise make it throw. As a daemon thread it
        // does not keep the JVM running.
        t.setDaemon(true);
        t.start();
        return t;
    }
}
