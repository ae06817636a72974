/*
 * Declares the graph's entry points: each inject overload fills the dependencies of one dialog,
 * fragment or activity, and the nested Builder takes a ContextHelper and the Application before
 * build returns the component.
 */
package com.pritelix.metrokievfree.di

import android.app.Application
import com.pritelix.metrokievfree.MainActivity2
import com.pritelix.metrokievfree.MapsActivity
import com.pritelix.metrokievfree.NewsDetailsFragment
import com.pritelix.metrokievfree.NewsListFragment
import com.pritelix.metrokievfree.SchemaActivity
import com.pritelix.metrokievfree.dialog.HistoryDialog
import com.pritelix.metrokievfree.dialog.RemoveAdsDialog
import com.pritelix.metrokievfree.dialog.ReportErrorDialog

interface AppComponent {
    fun inject(dialog: HistoryDialog)
    fun inject(dialog: ReportErrorDialog)
    fun inject(dialog: RemoveAdsDialog)
    fun inject(fragment: NewsDetailsFragment)
    fun inject(fragment: NewsListFragment)
    fun inject(activity: MapsActivity)
    fun inject(activity: MainActivity2)
    fun inject(activity: SchemaActivity)

    /**
     * Both setters return the Builder so they can be chained before build, which yields the
     * AppComponent that callers then use for inject.
     */
    interface Builder {
        fun contextHelper(contextHelper: ContextHelper): Builder
        fun application(application: Application): Builder
        fun build(): AppComponent
    }

}
