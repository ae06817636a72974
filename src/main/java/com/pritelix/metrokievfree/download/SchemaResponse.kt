/*
 * Gson model of the getSchemas reply; dirs lists the schema directories the server currently
 * offers.
 */
package com.pritelix.metrokievfree.download

import com.google.gson.annotations.SerializedName

data class SchemaResponse(
    @SerializedName("0") val noUpdate: String?,
    @SerializedName("version") val version: String?,
    @SerializedName("dirs") val dirs: HashSet<String>?
)
