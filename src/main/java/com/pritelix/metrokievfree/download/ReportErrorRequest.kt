/*
 * JSON body for report_error.php; all four fields are non-null strings.
 */
package com.pritelix.metrokievfree.download

import com.google.gson.annotations.SerializedName

data class ReportErrorRequest(
    @SerializedName("version") val version: String,
    @SerializedName("phone") val phone: String,
    @SerializedName("operator") val operator: String,
    @SerializedName("message") val message: String
)
