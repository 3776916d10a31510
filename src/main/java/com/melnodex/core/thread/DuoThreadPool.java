/*
 * Static entry to one cached thread pool, which reuses idle threads and creates new ones as
 * needed, so jobs never wait in a queue.
 */
package com.melnodex.core.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background jobs on a shared pool.
 */
public class DuoThreadPool {

    public enum JobType {
        /** Started at once on a free or new pool thread. */
        IMMEDIATELY
    }

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void submit(JobType type, Runnable job) {
        executor.submit(job);
    }
}
