/*
 * Gson model of the report_error.php reply.
 */
package com.pritelix.metrokievfree.download

import com.google.gson.annotations.SerializedName

data class ReportErrorResponse(
    @SerializedName("result") val result: String?
)
