package com.company;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * System facts and the threads the helpers load their images on.
 */
public class SystemInfo {
    public enum SysInfo {
        USER_HOME("user.home");

        private final String property;

        SysInfo(String property) {
            this.property = property;
        }

        @Override
        public String toString() {
            // Read on every call, so a later System.setProperty shows here; null when the property
            // is unset.
            return System.getProperty(property);
        }
    }

    // Shared daemon workers, so pending loads never keep the program alive.
    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(CPU_CORE_COUNT(), runnable -> {
        Thread thread = new Thread(runnable, "SystemInfo-worker");
        thread.setDaemon(true);
        return thread;
    });

    public static String YesNo(boolean value) {
        return value ? "Yes" : "No";
    }

    /**
     * This can change while the program runs, but the worker pool took its size once, at class
     * load.
     */
    public static int CPU_CORE_COUNT() {
        return Runtime.getRuntime().availableProcessors();
    }

    // The calling thread waits the given milliseconds; an interrupt ends the wait early and is kept.
    public static void SmoothThread(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restoring the flag lets callers see the interrupt, and a later SmoothThread on this
            // thread then returns at once.
            Thread.currentThread().interrupt();
        }
    }

    public static void submitToWorker(Runnable task) {
        // A task waits in the queue while all workers are busy, so a task that never ends holds a
        // worker for good.
        WORKERS.execute(task);
    }

    // For tasks that never end: they get a daemon thread of their own instead of a pool worker.
    public static void submitImmediate(Runnable task) {
        Thread thread = new Thread(task, "SystemInfo-immediate");
        thread.setDaemon(true);
        thread.start();
    }
}
