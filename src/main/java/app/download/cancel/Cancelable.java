/*
 * Single-method contract for anything whose ongoing work can be cancelled.
 */
package app.download.cancel;

public interface Cancelable {
    void cancel();
}
