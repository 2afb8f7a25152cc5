/*
 * Contract for deciding whether a failed attempt, given its count, is retried.
 */
package app.download.retry2;

public interface RetryStrategy {
    boolean shouldRetry(Exception e, int retryCount);
}
