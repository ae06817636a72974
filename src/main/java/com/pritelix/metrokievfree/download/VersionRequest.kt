/*
 * Gson request body that sends a stored data version under the JSON key "version".
 */
package com.pritelix.metrokievfree.download

import com.google.gson.annotations.SerializedName

data class VersionRequest(
        @SerializedName("version")
        private val version: String
) {
    override fun toString(): String {
        return "Version(version=$version)"
    }
}
