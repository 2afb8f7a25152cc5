package app.accelerate

/**
 * Formats an elapsed time in milliseconds as the acceleration time text, HH:mm:ss. Hours keep
 * counting past 24.
 */
object ElapsedTimeFormatter {
    fun format(elapsedMs: Long): String {
        val totalSeconds = elapsedMs / 1000
        return String.format("%02d:%02d:%02d", totalSeconds / 3600, totalSeconds / 60 % 60, totalSeconds % 60)
    }
}
