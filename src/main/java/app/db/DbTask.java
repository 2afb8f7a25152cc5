/*
 * Task base type for the database work BaseDbProvider queues on a DbExecutor.
 */
package app.db;

import f.h.concurrent.Task;

public abstract class DbTask extends Task {

    public DbTask() {
        super();
    }

}
