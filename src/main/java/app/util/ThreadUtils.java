/*
 * Runs tasks on a shared cached thread pool or posts them to the main thread's Handler; both are
 * created once at class load and shared by all callers.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * description: Handler + Thread thread tool.
 */
@Deprecated
public class ThreadUtils {
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static ExecutorService taskExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        public AtomicInteger threadCounter = new AtomicInteger();
        @Override
        public Thread newThread(Runnable r) {
            // Threads are named TaskThread-1, TaskThread-2 and so on, counting every thread the
            // pool creates.
            return new Thread(r, "TaskThread-" + threadCounter.incrementAndGet());
        }
    });

    /**
     * Execute a task in background
     */
    public static void runOnBackground(Runnable task) {
        // submit wraps the task in a Future that is discarded, so an exception thrown by the task
        // is captured there and not reported.
        taskExecutor.submit(task);
    }

    public static void runOnMainThread(Runnable task) {
        mainHandler.post(task);
    }
}
