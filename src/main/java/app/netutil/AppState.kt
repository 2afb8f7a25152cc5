/*
 * Closed set of four singleton states; only ReadyState and StoppedState expose a static instance
 * for Java callers.
 */
package app.netutil

sealed class AppState {
    object ReadyState : AppState() {
        @JvmStatic val instance get() = this
    }
    object StoppedState : AppState() {
        @JvmStatic val instance get() = this
    }
    object RunningState : AppState()
    object ErrorState : AppState()
}
