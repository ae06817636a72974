/*
 * Gson model of the getExits reply; the JSON key "0" fills noUpdate, and exits holds nested
 * ExitModel lists.
 */
package com.pritelix.metrokievfree.download

import com.google.gson.annotations.SerializedName
import com.pritelix.metrokievfree.model.ExitModel

data class ExitsResponse(
    @SerializedName("0") val noUpdate: String?,
    @SerializedName("version") val version: String?,
    @SerializedName("exits") val exits: ArrayList<ArrayList<ExitModel>>?
)
