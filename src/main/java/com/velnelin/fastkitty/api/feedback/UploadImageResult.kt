/*
 * The reply body of an image upload, and url may be null.
 */
package com.velnelin.fastkitty.api.feedback

data class UploadImageResult(
    val url: String?
)
