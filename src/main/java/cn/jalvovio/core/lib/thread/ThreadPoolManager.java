/*
 * One shared instance holds a map from name to pool; the first request for a name creates a fixed
 * pool of four threads, and every later request for that name returns the same pool.
 */
package cn.jalvovio.core.lib.thread;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Named thread pools, one per kind of work (the network requests run on "NET_THREAD_POOL").
 */
public class ThreadPoolManager {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    private static final int POOL_SIZE = 4;
    private final Map<String, ExecutorService> pools = new HashMap<>();

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so that two first callers of one name cannot both create a pool.
     */
    public synchronized ExecutorService getThreadPoolEntity(String name) {
        ExecutorService pool = pools.get(name);
        if (pool == null) {
            pool = Executors.newFixedThreadPool(POOL_SIZE);
            pools.put(name, pool);
        }
        return pool;
    }
}
