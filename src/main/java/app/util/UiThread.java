package app.util;

/**
 * Runs work on the main thread.
 */
public final class UiThread {

    private UiThread() {
    }

    public static void runOnUiThread(Runnable runnable) {
        ThreadUtils.runOnMainThread(runnable);
    }
}
