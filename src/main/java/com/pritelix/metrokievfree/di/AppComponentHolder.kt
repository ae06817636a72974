/*
 * Wires the app's objects together by hand. A builder collects the Application and an optional
 * ContextHelper, and build creates a Component that makes the network client, database and
 * view-model factory from AppModule. The network client and database are lazy inside each
 * Component. Billing managers and view-model factories are built fresh for each inject. Every
 * build gives a new Component, so the lazy objects are shared only by the injects of that one
 * Component.
 */
package com.pritelix.metrokievfree.di

import android.app.Application
import androidx.lifecycle.ViewModel
import com.pritelix.metrokievfree.MainActivity2
import com.pritelix.metrokievfree.MapsActivity
import com.pritelix.metrokievfree.NewsDetailsFragment
import com.pritelix.metrokievfree.NewsDetailsFragmentInjector
import com.pritelix.metrokievfree.NewsListFragment
import com.pritelix.metrokievfree.NewsListFragmentInjector
import com.pritelix.metrokievfree.SchemaActivity
import com.pritelix.metrokievfree.SchemaActivityInjector
import com.pritelix.metrokievfree.db.AppDatabase
import com.pritelix.metrokievfree.dialog.HistoryDialog
import com.pritelix.metrokievfree.dialog.RemoveAdsDialog
import com.pritelix.metrokievfree.dialog.ReportErrorDialog
import com.pritelix.metrokievfree.download.AdvsRepository
import com.pritelix.metrokievfree.download.ApiService
import com.pritelix.metrokievfree.download.HistoryRepository
import com.pritelix.metrokievfree.download.MetroRepository
import com.pritelix.metrokievfree.map.StationViewModel
import com.pritelix.metrokievfree.utils.BillingManager
import javax.inject.Provider

/**
 * Builds the app's component by hand: AppModule's provide methods make the shared objects, and
 * each inject fills the fields of one screen or dialog.
 */
object AppComponentHolder {

    @JvmStatic
    fun builder(): AppComponent.Builder = ComponentBuilder()

    private class ComponentBuilder : AppComponent.Builder {
        // This is optional; build falls back to a ContextHelper made from the Application.
        private var contextHelper: ContextHelper? = null
        private var application: Application? = null

        override fun contextHelper(contextHelper: ContextHelper): AppComponent.Builder {
            this.contextHelper = contextHelper
            return this
        }

        override fun application(application: Application): AppComponent.Builder {
            this.application = application
            return this
        }

        override fun build(): AppComponent {
            // Building without an application throws IllegalStateException with this message.
            val app = checkNotNull(application) { "application must be set" }
            return Component(app, contextHelper ?: ContextHelper(app), AppModule())
        }
    }

    private class Component(
        private val application: Application,
        private val contextHelper: ContextHelper,
        private val module: AppModule
    ) : AppComponent {

        /**
         * Each lazy value is created at its first use and then kept for this Component; lazy's
         * default synchronized mode makes a single instance even with concurrent first reads.
         */
        private val httpUrl by lazy { module.provideHttpUrl(application) }

        private val apiService: ApiService by lazy {
            // The chain runs from Gson to its converter factory to the ApiService, aimed at
            // httpUrl, which provideHttpUrl derives from the application.
            module.provideApiService(module.provideGsonConverterFactory(module.provideGson()), httpUrl)
        }

        private val database: AppDatabase by lazy { module.provideDatabase(application) }

        /**
         * Needs the ContextHelper of an activity, since billing flows start from one.
         */
        private fun billingManager(): BillingManager = BillingManager(contextHelper.activity, apiService)

        private fun viewModelFactory(): ViewModelFactory {
            // Each call makes a new map and factory. The provider builds a new StationViewModel
            // with fresh repositories each time it is invoked, all sharing this Component's
            // apiService and database.
            val viewModels = mutableMapOf<Class<out ViewModel>, Provider<ViewModel>>()
            viewModels[StationViewModel::class.java] = Provider<ViewModel> {
                StationViewModel(
                    MetroRepository(contextHelper.resources, application, apiService),
                    AdvsRepository(application, apiService),
                    HistoryRepository(database)
                )
            }
            // StationViewModel is the only class in the map.
            return ViewModelFactory(viewModels)
        }

        override fun inject(dialog: HistoryDialog) {
            dialog.viewModelFactory = viewModelFactory()
        }

        override fun inject(dialog: ReportErrorDialog) {
            dialog.apiService = apiService
        }

        override fun inject(dialog: RemoveAdsDialog) {
            // Each inject gets its own BillingManager, so a dialog and its activity do not share
            // one.
            dialog.billingManager = billingManager()
        }

        override fun inject(fragment: NewsDetailsFragment) {
            NewsDetailsFragmentInjector.injectApiService(fragment, apiService)
        }

        override fun inject(fragment: NewsListFragment) {
            NewsListFragmentInjector.injectApiService(fragment, apiService)
        }

        override fun inject(activity: MapsActivity) {
            activity.billingManager = billingManager()
        }

        override fun inject(activity: MainActivity2) {
            // The view-model factory and BillingManager are new here, while apiService is this
            // Component's single lazy instance.
            activity.viewModelFactory = viewModelFactory()
            activity.billingManager = billingManager()
            activity.apiService = apiService
        }

        override fun inject(activity: SchemaActivity) {
            // SchemaActivityInjector receives a fresh BillingManager, and the view-model factory
            // is set directly on the field.
            SchemaActivityInjector.injectState(activity, billingManager())
            activity.viewModelFactory = viewModelFactory()
        }
    }
}
