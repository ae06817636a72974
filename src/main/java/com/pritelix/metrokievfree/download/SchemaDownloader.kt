/*
 * Downloads newly listed schema image sets and reports progress over EventBus. start sends the
 * stored version to getSchemas. When an update comes back, each server dir that is missing from
 * the stored set is fetched as three PNG files by FileDownloader tasks on a thread pool, and each
 * task reports to handleMessage. After the last report, the version is saved only if every file
 * succeeded. The dir set is then stored without any dir that has an unfinished file, so that dir
 * counts as new on the next start.
 */
package com.pritelix.metrokievfree.download

import android.app.Application
import android.os.Handler
import android.os.Message
import com.pritelix.metrokievfree.utils.FileDownloader
import com.pritelix.metrokievfree.utils.PreferenceHelper
import com.pritelix.metrokievfree.utils.SchemaDownloadEndEvent
import com.pritelix.metrokievfree.utils.SchemaProgressEvent
import com.pritelix.metrokievfree.utils.SchemaStartEvent
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SchemaDownloader(private val application: Application,
                       private val apiService: ApiService,
                       private val baseUrl: HttpUrl) : Handler.Callback {
    /**
     * Reports received so far; totalTasks is a Float so that downloadedCount / totalTasks is not
     * truncated.
     */
    private var downloadedCount = 0
    private var totalTasks = 0F
    /**
     * Maps each requested file address to its dir; entries still here after the last report mark
     * dirs with an unfinished file.
     */
    private val pathToDir: MutableMap<String, String> = ConcurrentHashMap()
    private var dirs: MutableSet<String>? = null
    private var version: String? = null
    private var allSucceeded = true

    private fun checkForUpdate() {
        val ver = PreferenceHelper.getSchemasVersion(application.applicationContext)
        apiService.getSchemas(VersionRequest(ver))
            .enqueue(object : Callback<SchemaResponse> {
                override fun onResponse(call: Call<SchemaResponse>,
                                        response: Response<SchemaResponse>) {
                    // With no body, as on an HTTP error status, neither branch runs and no end
                    // event is posted.
                    if (response.body() != null) {
                        // A null noUpdate compares unequal here, so a reply without the "0" key is
                        // handled as an update.
                        if (!response.body()?.noUpdate.equals("no update")) {
                            queueMissingDirs(response.body()!!)
                            // Set before any report arrives, because the Handlers deliver on this
                            // same main thread, so their messages wait until onResponse returns.
                            version = response.body()?.version
                        } else EventBus.getDefault().post(SchemaDownloadEndEvent(true))
                    }
                }
                override fun onFailure(call: Call<SchemaResponse>, t: Throwable) {
                    EventBus.getDefault().post(SchemaDownloadEndEvent(false))
                }
            })
    }

    private fun queueMissingDirs(response: SchemaResponse) {
        dirs = response.dirs
        val oldDirs = PreferenceHelper.getSchemasSet(application.applicationContext)
        val newDirs = HashSet(dirs)
        // Set difference: server dirs {"1/a", "2/b"} minus stored {"1/a"} leaves {"2/b"} to fetch.
        newDirs.removeAll(oldDirs)
        // The version is only written in handleMessage, so the no-new-dirs branch keeps the stored
        // version.
        if (newDirs.isNotEmpty()) downloadDirs(newDirs)
        else EventBus.getDefault().post(SchemaDownloadEndEvent(true)) // no new schemas
    }

    private fun downloadDirs(newDirs: HashSet<String>) {
        // Three files per dir: 2 new dirs give totalTasks 6, and each report adds 100/6 percent.
        totalTasks = (newDirs.size * 3).toFloat()
        downloadedCount = 0
        val numberOfCores = Runtime.getRuntime().availableProcessors()
        // Core and maximum sizes are equal and the queue is unbounded, so at most this many
        // downloads run at once and the rest wait.
        val threads = numberOfCores * 2
        val threadExecutor = ThreadPoolExecutor(
            threads, threads,
            60L, TimeUnit.SECONDS,
            LinkedBlockingQueue<Runnable>()
        )
        EventBus.getDefault().post(SchemaStartEvent())
        for (dir in newDirs) {
            // Each dir must contain a slash and start with an integer, since toInt follows: "12/x"
            // gives prefix "12".
            val prefix = dir.substring(0, dir.indexOf("/"))
            // For "12/x", the three addresses end in schemas/12/x/12s.png, 12b.png and 12f.png.
            val baseAddress = "${baseUrl}schemas/$dir/$prefix"
            val baseDirectory = application.applicationContext.filesDir.absolutePath
            val address1 = "${baseAddress}s.png"
            pathToDir[address1] = dir
            val runnable1 = FileDownloader(
                prefix.toInt() * 3, address1, baseDirectory, Handler(this)
            )
            threadExecutor.execute(runnable1)

            val address2 = "${baseAddress}b.png"
            pathToDir[address2] = dir
            val runnable2 = FileDownloader(
                prefix.toInt() * 3 + 1, address2, baseDirectory, Handler(this)
            )
            threadExecutor.execute(runnable2)

            val address3 = "${baseAddress}f.png"
            pathToDir[address3] = dir
            val runnable3 = FileDownloader(
                prefix.toInt() * 3 + 2, address3, baseDirectory, Handler(this)
            )
            threadExecutor.execute(runnable3)
        }
        // The queued downloads still run; the threads end once the queue is empty.
        threadExecutor.shutdown()
    }

    fun start() {
        checkForUpdate()
    }

    override fun handleMessage(msg: Message?): Boolean {
        // Failure is signalled by the message text, and every report, failed or not, still counts
        // toward progress.
        if (msg?.obj == "Download failed") allSucceeded = false
        downloadedCount++
        val downloadProgress = downloadedCount / totalTasks * 100

        // The message text is used as the map key, so a report that carries a requested address
        // clears that entry.
        pathToDir -= msg?.obj.toString()
        EventBus.getDefault().post(SchemaProgressEvent(downloadProgress.toInt()))

        // Reached when downloadedCount equals totalTasks, for example 6 / 6 * 100 = 100.
        if (downloadProgress == 100F) {
            if (allSucceeded) {
                EventBus.getDefault().post(SchemaDownloadEndEvent(true))
                PreferenceHelper.setSchemasVersion(application, version)
            } else {
                EventBus.getDefault().post(SchemaDownloadEndEvent(false))
                // paths still left in the map were not downloaded, so their dirs are not stored
                for (dir in pathToDir.values) {
                    dirs?.remove(dir)
                }
            }
            // Stored in both branches; after a failure, the removed dirs are absent, so they are
            // downloaded again on the next start.
            PreferenceHelper.setSchemasSet(application, dirs)
        }
        return true
    }
}
