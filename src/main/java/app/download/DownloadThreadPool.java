package app.download;

import f.h.concurrent.BoundedExecutor;

/**
 * These overrides only delegate to BoundedExecutor and add no behaviour of their own.
 */
public class DownloadThreadPool extends BoundedExecutor {
    public DownloadThreadPool() {
        super(3, 3, 5L, 1000);
    }

    @Override
    public void afterExecute(Runnable runnable, Throwable error) {
        super.afterExecute(runnable, error);
    }

    @Override
    public void beforeExecute(Thread thread, Runnable runnable) {
        super.beforeExecute(thread, runnable);
    }

    @Override
    public void execute(Runnable runnable) {
        super.execute(runnable);
    }
}
