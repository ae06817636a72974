/*
 * Gson model of the getNumber reply; the JSON key "0" fills noUpdate.
 */
package com.pritelix.metrokievfree.download

import com.google.gson.annotations.SerializedName

data class NumbersResponse(
    @SerializedName("0") val noUpdate: String?,
    @SerializedName("version") val version: String?,
    @SerializedName("numbers") val numbers: String?
)
