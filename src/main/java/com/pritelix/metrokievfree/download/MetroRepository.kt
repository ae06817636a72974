/*
 * Builds the station list for three metro lines from string-array resources, lays the schedule
 * indexes and exit lists cached in preferences over it, and publishes it through LiveData. When
 * the device is connected, it then sends the stored versions to the server for schedule and exit
 * data. A reply without the "no update" marker is applied to that same list, published again, and
 * saved with its version so the next load starts from it. Both callbacks change the one list held
 * by the LiveData in place. They match stations to cached or downloaded rows only by index.
 */
package com.pritelix.metrokievfree.download

import android.app.Application
import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pritelix.metrokievfree.R
import com.pritelix.metrokievfree.model.ExitModel
import com.pritelix.metrokievfree.model.MetroModel
import com.pritelix.metrokievfree.utils.NetworkUtils
import com.pritelix.metrokievfree.utils.PreferenceHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MetroRepository(private val resources: Resources,
                      private val application: Application,
                      private val apiService: ApiService) {
    /**
     * Sends the stored exits version. A null body also passes the marker check, because the
     * negated null-safe equals is true, and applyExitUpdate then returns at once.
     */
    private fun checkExitUpdate(liveData: MutableLiveData<List<MetroModel>>) {
        val version = PreferenceHelper.getExitsVersion(application.applicationContext)
        apiService.getExits(VersionRequest(version)).enqueue(object : Callback<ExitsResponse> {
            override fun onResponse(call: Call<ExitsResponse>, response: Response<ExitsResponse>) {
                val body = response.body()
                if(!body?.noUpdate.equals("no update")) {
                    applyExitUpdate(liveData, body)
                }
            }
            override fun onFailure(call: Call<ExitsResponse>, t: Throwable) {

            }
        })
    }

    /**
     * Works like checkExitUpdate, but for schedule data: it uses the numbers version and hands the
     * reply to applyScheduleUpdate.
     */
    private fun checkScheduleUpdate(liveData: MutableLiveData<List<MetroModel>>) {
        val version = PreferenceHelper.getNumbersVersion(application.applicationContext)
        apiService.getNumber(VersionRequest(version)).enqueue(object : Callback<NumbersResponse> {
            override fun onResponse(call: Call<NumbersResponse>, response: Response<NumbersResponse>) {
                val body = response.body()
                if(!body?.noUpdate.equals("no update")) {
                    applyScheduleUpdate(liveData, body)
                }
            }
            override fun onFailure(call: Call<NumbersResponse>, t: Throwable) {

            }
        })
    }

    /**
     * RouteBuilder reads list.size as the first station id, so each addAll must finish before the
     * next line is built. If red has 18 stations they get ids 0–17, and blue starts at 18.
     */
    private fun loadRoutes(): MutableLiveData<List<MetroModel>> {
        val list = ArrayList<MetroModel>()
        val builder = RouteBuilder(list)

        // Lines get ids 1, 2 and 3 in this order, and that order also fixes the station id ranges
        // and the index each cached row is matched to.
        list.addAll(builder.buildRoutes(
            1, R.drawable.ic_dot_red_24dp,
            resources.getStringArray(R.array.RedlineNames),
            resources.getStringArray(R.array.RedlineCoord),
            resources.getStringArray(R.array.RedlineClickBounds),
            resources.getStringArray(R.array.RedlineTime),
            resources.getStringArray(R.array.RedlineExit),
            resources.getStringArray(R.array.RedScheduleForward),
            resources.getStringArray(R.array.RedScheduleBackward)))

        list.addAll(builder.buildRoutes(
            2, R.drawable.ic_dot_blue_24dp,
            resources.getStringArray(R.array.BluelineNames),
            resources.getStringArray(R.array.BluelineCoord),
            resources.getStringArray(R.array.BluelineClickBounds),
            resources.getStringArray(R.array.BluelineTime),
            resources.getStringArray(R.array.BluelineExit),
            resources.getStringArray(R.array.BlueScheduleForward),
            resources.getStringArray(R.array.BlueScheduleBackward)))

        list.addAll(builder.buildRoutes(
            3, R.drawable.ic_dot_green_24dp,
            resources.getStringArray(R.array.GreenlineNames),
            resources.getStringArray(R.array.GreenlineCoord),
            resources.getStringArray(R.array.GreenlineClickBounds),
            resources.getStringArray(R.array.GreenlineTime),
            resources.getStringArray(R.array.GreenlineExit),
            resources.getStringArray(R.array.GreenScheduleForward),
            resources.getStringArray(R.array.GreenScheduleBackward)))

        val liveData = MutableLiveData<List<MetroModel>>()

        // Cached data is applied before the first value is set, so the first observers already see
        // it.
        val scheduleText = PreferenceHelper.getNumbersEn(application.applicationContext)
        if(!scheduleText.isNullOrEmpty()) {
            applyScheduleText(list, scheduleText)
        }
        val exitsJson = PreferenceHelper.getExitsJson(application.applicationContext)
        if (!exitsJson.isNullOrEmpty()) {
            val type = object: TypeToken<ArrayList<ArrayList<ExitModel>>>() {}.type
            val exits: ArrayList<ArrayList<ExitModel>> = Gson().fromJson(exitsJson, type)
            attachExits(list, exits)
        }
        // Setting value directly means loadRoutes must run on the main thread.
        liveData.value = list

        // Offline, only resource and cached data are shown and no request is made.
        if(NetworkUtils.isConnected(application.applicationContext)) {
            checkScheduleUpdate(liveData)
            checkExitUpdate(liveData)
        }
        return liveData
    }


    /**
     * Row i of exits belongs to station i of list. Each exit gets that station's metroId as its
     * position, or -1 when list is null. The same list comes back, changed in place.
     */
    private fun attachExits(list: List<MetroModel>?, exits: ArrayList<ArrayList<ExitModel>>): List<MetroModel>? {
        for (i in 0 until exits.size) {
            val model = list?.get(i)
            exits[i].forEach { it.position = model?.metroId ?: -1 }
            model?.exits = exits[i]
        }
        return list
    }

    /**
     * A null reply or null exits leaves the list, version and cache as they were. Otherwise the
     * exits are attached first, then the version and JSON are saved for the next loadRoutes.
     */
    private fun applyExitUpdate(liveData: MutableLiveData<List<MetroModel>>, response: ExitsResponse?) {
        if (response == null) return
        val exits = response.exits ?: return
        val list = liveData.value
        attachExits(list, exits)
        // The list was changed in place, so the same object is set again to notify observers.
        liveData.value = list
        PreferenceHelper.setExitsVersion(application.applicationContext, response.version)
        PreferenceHelper.setExitsJson(application.applicationContext, Gson().toJson(exits))
    }


    /**
     * The decoded text has one line per station, in list order. Each line alternates change and
     * stop indexes, so "3|5|7|9" gives changeIndexes [3,7] and stopIndexes [5,9]. An odd last
     * value is ignored by the size/2 arrays, and trailing empty lines and fields are dropped.
     */
    private fun applyScheduleText(list: List<MetroModel>?, text: String): List<MetroModel>? {
        val decoded = PreferenceHelper.decode(text)!!
        val lines = decoded.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (i in lines.indices){
            val values = lines[i].split("|").dropLastWhile { it.isEmpty() }.toTypedArray()
            val changeIndex = IntArray(values.size/2)
            val stopIndex = IntArray(values.size/2)
            for (j in changeIndex.indices) {
                changeIndex[j] = values[j*2].toInt()
                stopIndex[j] = values[1 + j*2].toInt()
            }
            val model = list?.get(i)
            model?.changeIndexes = changeIndex
            model?.stopIndexes = stopIndex
        }
        return list
    }

    /**
     * The numbers text is saved exactly as received, still encoded, and applyScheduleText decodes
     * it again on the next load.
     */
    private fun applyScheduleUpdate(liveData: MutableLiveData<List<MetroModel>>, response: NumbersResponse?) {
        if (response == null) return
        val numbers = response.numbers ?: return
        val list = liveData.value
        applyScheduleText(list, numbers)
        liveData.value = list
        PreferenceHelper.setNumbersVersion(application.applicationContext, response.version)
        PreferenceHelper.setNumbersEn(application.applicationContext, numbers)
    }

    /**
     * Each call builds a new LiveData and, when online, sends both update requests again.
     */
    fun getRoutes(): LiveData<List<MetroModel>> {
        return loadRoutes()
    }
}
