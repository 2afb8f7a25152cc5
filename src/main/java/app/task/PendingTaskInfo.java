package app.task;

/**
 * Marks an object that describes a task waiting to be handed over.
 */
public interface PendingTaskInfo {
}
