/*
 * Supplies the app's shared objects: the database, the server base URL, a Gson set up for dates,
 * and an ApiService. The Gson from provideGson feeds provideGsonConverterFactory, and
 * provideApiService joins that factory with the URL from provideHttpUrl to build the Retrofit
 * client.
 */
package com.pritelix.metrokievfree.di

import android.app.Application
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.internal.bind.SqlDateTypeAdapter
import com.pritelix.metrokievfree.BuildConfig
import com.pritelix.metrokievfree.R
import com.pritelix.metrokievfree.db.AppDatabase
import com.pritelix.metrokievfree.download.ApiService
import com.pritelix.metrokievfree.utils.PreferenceHelper
import java.sql.Date
import okhttp3.HttpUrl
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AppModule {

    fun provideDatabase(application: Application): AppDatabase {
        return AppDatabase.getDatabase(application)
    }

    fun provideHttpUrl(application: Application): HttpUrl {
        val url: String?
        if (BuildConfig.BUILD_TYPE == "debug") {
            url = PreferenceHelper.getSourceUrl(application)
        } else {
            url = PreferenceHelper.getSourceUrl(application)
        }
        // A missing or empty stored URL falls back to the url_andr string resource; in either
        // branch the !! throws if the text does not parse as an HTTP URL.
        if (url == null || url.isEmpty()) {
            return HttpUrl.parse(application.applicationContext.getString(R.string.url_andr))!!
        } else {
            return HttpUrl.parse(url)!!
        }
    }

    fun provideGson(): Gson {
        val gsonBuilder = GsonBuilder()
        // java.sql.Date fields go through SqlDateTypeAdapter, while the pattern below sets how
        // other Date values are written and read.
        gsonBuilder.registerTypeAdapter(Date::class.java, SqlDateTypeAdapter())
        gsonBuilder.setDateFormat("dd.MM.yyyy")
        return gsonBuilder.create()
    }

    fun provideGsonConverterFactory(gson: Gson): GsonConverterFactory {
        return GsonConverterFactory.create(gson)
    }

    fun provideApiService(converterFactory: GsonConverterFactory, url: HttpUrl): ApiService {
        val builder = Retrofit.Builder()
        builder.baseUrl(url)
        builder.addConverterFactory(converterFactory)
        return builder.build().create(ApiService::class.java)
    }

}
