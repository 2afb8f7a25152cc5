/*
 * A Gson model that maps the JSON "types" array onto feedbackTypeList.
 */
package com.velnelin.fastkitty.api.feedback

import com.google.gson.annotations.SerializedName
import com.velnelin.fastkitty.entity.FeedbackType

data class FeedbackTypeResult(
    @SerializedName("types")
    val feedbackTypeList: List<FeedbackType>
)
