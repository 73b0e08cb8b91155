/*
 * Builds the single shared ManagedThreadPool, sized from the processor count with a keep-alive of
 * 3000 ms.
 */
package app.thread;

public class ThreadPoolFactory {
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Clamps the processor count minus one to the range 2 to 4: 8 CPUs give 4, 2 CPUs give 2.
     */
    private static final int corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));
    private static final int poolSize = corePoolSize;
    /**
     * With 8 CPUs this is 17.
     */
    private static final int maxPoolSize = cpuCount * 2 + 1;
    private static final int fallbackPoolSize = poolSize - 1;
    private static final int doubleCpuCount = cpuCount * 2;

    private static volatile ManagedThreadPool sharedPool;

    public static ManagedThreadPool getSharedPool() {
        // Double-checked locking on the volatile field creates the pool exactly once.
        if (sharedPool == null) {
            synchronized(ThreadPoolFactory.class) {
                if (sharedPool == null) {
                    sharedPool = new ManagedThreadPool(poolSize, maxPoolSize, 3000L);
                }
            }
        }
        return sharedPool;
    }
}
