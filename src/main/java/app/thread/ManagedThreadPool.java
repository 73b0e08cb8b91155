/*
 * Wraps a ThreadPoolExecutor that is built lazily and rebuilt whenever the current one has been
 * shut down. Core size, maximum size and keep-alive are fixed at construction. Both getExecutor
 * and submit make sure the pool exists before use.
 */
package app.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ManagedThreadPool {
    private int corePoolSize;
    private int maxPoolSize;
    private long keepAliveMillis;
    private volatile ThreadPoolExecutor executor;

    public ManagedThreadPool(int corePoolSize, int maxPoolSize, long keepAliveMillis) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
        this.keepAliveMillis = keepAliveMillis;
    }

    // Recreates the executor if it was never built or has been shut down
    private void ensureExecutor() {
        if (this.executor == null || this.executor.isShutdown() || this.executor.isTerminated()) {
            // Double-checked under a lock on the class object, so one lock serves every instance.
            // The volatile field lets other threads see the new executor.
            synchronized(ManagedThreadPool.class) {
              if (this.executor == null || this.executor.isShutdown() || this.executor.isTerminated()) {
                TimeUnit timeUnit = TimeUnit.MILLISECONDS;
                // The queue holds at most 128 tasks. Threads beyond the core size start only once
                // it is full.
                LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue(128);
                ThreadFactory threadFactory = Executors.defaultThreadFactory();
                // When the queue is full and all maxPoolSize threads are busy, new tasks are
                // dropped without an exception. The Future that submit returns for a dropped task
                // never completes.
                ThreadPoolExecutor.DiscardPolicy handler = new ThreadPoolExecutor.DiscardPolicy();
                this.executor = new ThreadPoolExecutor(this.corePoolSize, this.maxPoolSize, this.keepAliveMillis, timeUnit, workQueue, threadFactory, handler);
              }
            }
        }

    }

    Executor getExecutor() {
        this.ensureExecutor();
        return this.executor;
    }

    public Future<?> submit(Runnable task) {
        this.ensureExecutor();
        return this.executor.submit(task);
    }
}
