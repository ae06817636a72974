/*
 * Retrofit endpoints resolved against the client's base URL. The two GETs fetch ad paths and the
 * base URL, while getFileByUrl takes a full address that replaces the base. Each versioned POST
 * sends the stored version and gets an update reply, and the last three POSTs report errors and
 * verify purchases.
 */
package com.pritelix.metrokievfree.download

import com.pritelix.metrokievfree.model.ActionEntry
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface ApiService {

    @GET("getAdvPaths3.php")
    fun getAdvPaths(): Call<List<ActionEntry>>

    @GET("getUrlAndAdv.php")
    fun getUrlAndAdv(): Call<BaseUrlAndAdv>

    @GET
    fun getFileByUrl(@Url url: String): Call<ResponseBody>

    @POST("getExits.php")
    fun getExits(@Body request: VersionRequest): Call<ExitsResponse>

    @POST("getNumber.php")
    fun getNumber(@Body request: VersionRequest): Call<NumbersResponse>

    @POST("getSchemas.php")
    fun getSchemas(@Body request: VersionRequest): Call<SchemaResponse>

    @POST("report_error.php")
    fun reportError(@Body request: ReportErrorRequest): Call<ReportErrorResponse>

    @POST("verifyPurchaseSub.php")
    fun verifyPurchaseSub(@Body request: PurchasePost): Call<SubscriptionResponse>

    @POST("verifyPurchaseProd.php")
    fun verifyPurchaseProd(@Body request: PurchasePost): Call<Any>
}
