/*
 * Executor type that BaseDbProvider creates once per table key to run DbTasks.
 */
package app.db;

import f.h.concurrent.BoundedExecutor;

public class DbExecutor extends BoundedExecutor {
    public DbExecutor() {
        super(1, 1, 5L, 1000);
    }
}
