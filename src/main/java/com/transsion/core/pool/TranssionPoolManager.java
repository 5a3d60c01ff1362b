/*
 * Shares one lazily created cached thread pool across the libraries. getInstance builds it on
 * first use, and addTask queues work on it, as DeviceInfo does for the advertising id lookup.
 */
package com.transsion.core.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One shared pool of background threads for the libraries' tasks.
 */
public class TranssionPoolManager {
    private static volatile TranssionPoolManager instance;
    private final ExecutorService executor;

    private TranssionPoolManager() {
        // Numbers threads from 1 in creation order, giving names such as transsion-pool-1.
        final AtomicInteger count = new AtomicInteger();
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "transsion-pool-" + count.incrementAndGet());
                // Daemon threads do not keep the JVM alive on their own.
                t.setDaemon(true);
                return t;
            }
        });
    }

    public static TranssionPoolManager getInstance() {
        // Double-checked locking; the volatile field makes the fully built manager visible to
        // threads that skip the lock.
        if (instance == null) {
            synchronized (TranssionPoolManager.class) {
                if (instance == null) {
                    instance = new TranssionPoolManager();
                }
            }
        }
        return instance;
    }

    public void addTask(Runnable task) {
        // A null task is ignored rather than passed to the executor.
        if (task != null) {
            executor.execute(task);
        }
    }
}
