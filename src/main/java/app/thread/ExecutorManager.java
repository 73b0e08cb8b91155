/*
 * Hands out two process-wide executors: the shared thread pool for background work and an executor
 * that runs work on the Android main thread. Both are created on first request and then cached.
 * executeDelayed always schedules through the main-thread Handler, even when called from the main
 * thread.
 */
package app.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class ExecutorManager {
    private static class InstanceHolder {
        static final ExecutorManager instance = new ExecutorManager();
    }
    public static ExecutorManager getInstance() {
        return InstanceHolder.instance;
    }

    private Executor poolExecutor;
    private Executor mainExecutor;

    public Executor getPoolExecutor() {
        if(poolExecutor==null){
            // Takes its executor from the shared pool built by ThreadPoolFactory.
            ManagedThreadPool threadPool = ThreadPoolFactory.getSharedPool();
            poolExecutor = threadPool.getExecutor();
        }
        return poolExecutor;
    }
    public Executor getMainExecutor() {
        if(mainExecutor==null){
            mainExecutor = new MainThreadExecutor();
        }
        return mainExecutor;
    }
    public void executeDelayed(Runnable task, long delayMillis){
        // The cast holds because getMainExecutor only ever creates a MainThreadExecutor.
        MainThreadExecutor executor = (MainThreadExecutor) getMainExecutor();
        executor.postDelayed(task, delayMillis);
    }

    // Runs tasks inline when already on the main thread, otherwise posts them to it
    private static class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());
        public void postDelayed(Runnable runnable, long delayMillis){
            handler.postDelayed(runnable, delayMillis);
        }
        @Override
        public void execute(Runnable runnable) {
            String name = Thread.currentThread().getName();
            if("main".equals(name)){
                // Runs synchronously, before execute returns, when the current thread is named
                // "main".
                runnable.run();
            }else{
                handler.post(runnable);
            }
        }
    }
}
