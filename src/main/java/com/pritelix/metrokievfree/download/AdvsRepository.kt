/*
 * Fetches the banner list and the server settings for advertising. The first read of advs makes
 * loadAdvs start both requests together. The banner list goes into the returned LiveData, and the
 * settings response is written through PreferenceHelper. Since advs is lazy, each repository
 * instance does this only once.
 */
package com.pritelix.metrokievfree.download

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.pritelix.metrokievfree.model.ActionEntry
import com.pritelix.metrokievfree.utils.LocaleHelper
import com.pritelix.metrokievfree.utils.PreferenceHelper
import org.json.JSONArray
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The banners and the advertising contact, both from the server.
 */
class AdvsRepository(private val application: Application,
                     private val apiService: ApiService) {

    /**
     * The banners for the app language ("defaultAdv-en", "removeAdv-en", ... and every entry that
     * is not one of those two kinds). Loading starts at the first read; a failed request gives an
     * empty list.
     */
    val advs: LiveData<List<ActionEntry>> by lazy {
        loadAdvs()
    }

    private fun loadAdvs(): LiveData<List<ActionEntry>> {
        // It holds no value until a callback posts one; postValue may be called from any thread.
        val liveData = MutableLiveData<List<ActionEntry>>()
        // The language is read once, when loading starts, so a later language change is not seen
        // by this repository.
        val filter = ActionFilter(LocaleHelper.getLanguage(application.applicationContext))
        apiService.getAdvPaths().enqueue(object : Callback<List<ActionEntry>> {
            override fun onResponse(call: Call<List<ActionEntry>>, response: Response<List<ActionEntry>>) {
                // A response without a body, such as an error status, gives an empty list; entries
                // with a null action are dropped before the language filter.
                val entries = response.body().orEmpty().filter { it.action != null }.filter(filter)
                liveData.postValue(entries)
            }

            override fun onFailure(call: Call<List<ActionEntry>>, t: Throwable) {
                liveData.postValue(emptyList())
            }
        })
        // It is started here, so it runs exactly when advs is first read.
        loadUrlAndAdv()
        return liveData
    }

    /**
     * Stores the server URL for the next start, the advertising texts and the contact numbers.
     */
    private fun loadUrlAndAdv() {
        apiService.getUrlAndAdv().enqueue(object : Callback<BaseUrlAndAdv> {
            override fun onResponse(call: Call<BaseUrlAndAdv>, response: Response<BaseUrlAndAdv>) {
                // A missing body stores nothing and keeps the earlier values.
                val body = response.body() ?: return
                val context = application.applicationContext
                PreferenceHelper.setSourceUrl(context, body.baseUrl)
                PreferenceHelper.setAdvText(context, "en", body.advTextEn)
                PreferenceHelper.setAdvText(context, "uk", body.advTextUk)
                PreferenceHelper.setAdvText(context, "ru", body.advTextRu)
                val numbers = body.advNumbers.orEmpty()
                // A null or empty list stores an empty string; otherwise JSON array text is
                // stored, so the two numbers a and b become ["a","b"].
                PreferenceHelper.setNumbersArray(context, if (numbers.isEmpty()) "" else JSONArray(numbers).toString())
            }

            override fun onFailure(call: Call<BaseUrlAndAdv>, t: Throwable) {
                // A failed request stores nothing, so the values from the last successful response
                // remain.
                PreferenceHelper.noOp("AdvsRepository", "Error", "getUrlAndAdv failed: ${t.message}")
            }
        })
    }
}
