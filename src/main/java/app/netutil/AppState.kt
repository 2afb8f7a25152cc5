package app.netutil

/**
 * Sealed, with singleton states, so checks use identity and a when over AppState can be
 * exhaustive.
 */
sealed class AppState {
    object ReadyState : AppState()
    object StoppedState : AppState()
    object RunningState : AppState()
    object ErrorState : AppState()
}
