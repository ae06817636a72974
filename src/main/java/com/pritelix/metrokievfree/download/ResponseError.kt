/*
 * Gson model of an error with a code and a message.
 */
package com.pritelix.metrokievfree.download

import com.google.gson.annotations.SerializedName

data class ResponseError(
    @SerializedName("code") val code: String?,
    @SerializedName("message") val message: String?
)
