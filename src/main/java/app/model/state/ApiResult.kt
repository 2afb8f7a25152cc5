package app.model.state

import app.network2.ApiError

/**
 * Only Failure carries data, namely the ApiError it was built with.
 */
sealed class ApiResult {
    object Initial : ApiResult()
    data class Failure(val apiError: ApiError) : ApiResult()
    object Done : ApiResult()
}
