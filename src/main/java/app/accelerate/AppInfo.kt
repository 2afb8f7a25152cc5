package app.accelerate

/**
 * The once-per-process setup that LoginSession.saveLogin runs after the first login. Nothing in the
 * tree says what more it sets up, so it only records that it has run.
 */
object AppInfo {
    @Volatile
    private var initialized = false

    fun isInitialized(): Boolean = initialized

    fun initialize() {
        initialized = true
    }
}
