/*
 * Gson model of a subscription status reply, with each property bound to a JSON key by
 * @SerializedName. Only expiryTimeMillis is public; the other values can be read only through
 * toString. All parameters have defaults, so Kotlin generates a no-argument constructor, and a key
 * missing from the JSON keeps its default, such as 0 or null.
 */
package com.pritelix.metrokievfree.download

import com.google.gson.annotations.SerializedName

data class SubscriptionResponse(

    @SerializedName("autoRenewing")
    private val autoRenewing: Boolean = false,

    @SerializedName("cancelReason")
    private val cancelReason: String? = null,

    @SerializedName("countryCode")
    private val countryCode: String? = null,

    @SerializedName("expiryTimeMillis")
    val expiryTimeMillis: Long = 0L,

    @SerializedName("orderId")
    private val orderId: String? = null,

    @SerializedName("paymentState")
    private val paymentState: Int = 0,

    @SerializedName("priceAmountMicros")
    private val priceAmountMicros: Long = 0L,

    @SerializedName("priceCurrencyCode")
    private val priceCurrencyCode: String? = null,

    @SerializedName("purchaseType")
    private val purchaseType: Int = 0,

    @SerializedName("startTimeMillis")
    private val startTimeMillis: Long = 0L,

    @SerializedName("userCancellationTimeMillis")
    private val userCancellationTimeMillis: Long = 0L
) {

    /**
     * Lists every field, including the private ones, under the label "SubsResponse" rather than
     * the class name.
     */
    override fun toString(): String {
        return "SubsResponse(autoRenewing=$autoRenewing, cancelReason=$cancelReason, " +
                "countryCode=$countryCode, expiryTimeMillis=$expiryTimeMillis, orderId=$orderId, " +
                "paymentState=$paymentState, priceAmountMicros=$priceAmountMicros, " +
                "priceCurrencyCode=$priceCurrencyCode, purchaseType=$purchaseType, " +
                "startTimeMillis=$startTimeMillis, userCancellationTimeMillis=$userCancellationTimeMillis)"
    }
}
