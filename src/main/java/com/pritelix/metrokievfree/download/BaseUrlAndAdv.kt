/*
 * Gson model of the getUrlAndAdv reply; every field is nullable because a key missing from the
 * JSON stays null.
 */
package com.pritelix.metrokievfree.download

import com.google.gson.annotations.SerializedName

data class BaseUrlAndAdv(
    @SerializedName("baseUrl") val baseUrl: String?,
    @SerializedName("advTextEn") val advTextEn: String?,
    @SerializedName("advTextUk") val advTextUk: String?,
    @SerializedName("advTextRu") val advTextRu: String?,
    @SerializedName("advNumbers") val advNumbers: List<String>?,
)
