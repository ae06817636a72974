/*
 * JSON body sent to both purchase-verification endpoints.
 */
package com.pritelix.metrokievfree.download

import com.google.gson.annotations.SerializedName

data class PurchasePost(
    @SerializedName("sku") val sku: String,
    @SerializedName("token") val token: String
)
