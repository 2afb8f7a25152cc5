package app.network2

/**
 * A failed request as the UI shows it: the server's code and message, or a client-side code
 * (negative) with the text to show.
 */
data class ApiError(val code: Int, val message: String)
