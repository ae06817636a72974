/*
 * Runs as queued background work that reads the device's cell tower identifiers and hands them to
 * a ResultReceiver. start enqueues an Intent carrying the receiver, onHandleWork stores it and
 * calls collectCellInfo, which reads every visible cell or, on old systems or when no list is
 * given, just the serving cell. Area codes and cell ids go into two index-aligned lists that
 * sendResult packs into a Bundle.
 */
package com.pritelix.metrokievfree.utils

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.ResultReceiver
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import android.telephony.TelephonyManager
import android.telephony.cdma.CdmaCellLocation
import android.telephony.gsm.GsmCellLocation
import androidx.core.app.JobIntentService
import androidx.core.content.ContextCompat
import java.util.ArrayList

class LocationService : JobIntentService() {

    private var receiver: ResultReceiver? = null

    /**
     * Sends no result at all when there is no TelephonyManager or coarse location permission is
     * not granted.
     */
    @SuppressLint("MissingPermission")
    private fun collectCellInfo() {

        val telephonyManager = getSystemService(TELEPHONY_SERVICE) as TelephonyManager?

        if (telephonyManager != null &&
            ContextCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            var lac: Int = 0
            var cid: Int = 0

            val lacs = arrayListOf<Int>()
            val cides = arrayListOf<Int>()

            // Legacy path: reads only the serving cell from cellLocation, for CDMA and GSM phones
            // only; other phone types add nothing. Values keep their low 16 bits, e.g. 70000 and
            // 0xffff gives 4464.
            fun collectCells() {
                when (telephonyManager.phoneType) {
                    TelephonyManager.PHONE_TYPE_CDMA -> {
                        if (telephonyManager.cellLocation is CdmaCellLocation) {
                            val loc = telephonyManager.cellLocation as CdmaCellLocation?
                            if (loc != null) {
                                lac = loc.networkId and 0xffff
                                cid = loc.baseStationId and 0xffff
                                lacs.add(lac and 0xffff)
                                cides.add(cid and 0xffff)
                            }
                        }
                    }
                    TelephonyManager.PHONE_TYPE_GSM -> {
                        if (telephonyManager.cellLocation is GsmCellLocation) {
                            val loc = telephonyManager.cellLocation as GsmCellLocation?
                            if (loc != null) {
                                lac = loc.lac and 0xffff
                                cid = loc.cid and 0xffff
                                lacs.add(lac and 0xffff)
                                cides.add(cid and 0xffff)
                            }
                        }
                    }
                }
            }

            // Below API 17 allCellInfo is not available, so only the legacy reader runs.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                collectCells()
            }
            else {
                var cellInfos = telephonyManager.allCellInfo
                // A null cell list falls back to the legacy reader, which still leads to
                // sendResult.
                if (cellInfos == null) {
                    collectCells()
                }
                else {
                    // The list is read a second time; if that read is null or empty the method
                    // returns early and the receiver gets no result.
                    cellInfos = telephonyManager.allCellInfo
                    if (cellInfos == null || cellInfos.isEmpty()) {
                        return
                    }

                    // Maps each cell type to an area code and cell id: LAC and CID for GSM and
                    // WCDMA, TAC and CI for LTE, network and base station id for CDMA.
                    cellInfos.forEach { cellInfo ->
                        if (cellInfo is CellInfoGsm) {
                            val cellSignalStrengthGsm = cellInfo.cellSignalStrength
                            lac = cellInfo.cellIdentity.lac
                            cid = cellInfo.cellIdentity.cid
                            val dbm = cellSignalStrengthGsm.dbm
                            val level = cellSignalStrengthGsm.level
                        }
                        else if (cellInfo is CellInfoLte) {
                            val cellSignalStrengthLte = cellInfo.cellSignalStrength
                            lac = cellInfo.cellIdentity.tac
                            cid = cellInfo.cellIdentity.ci
                            val dbm = cellSignalStrengthLte.dbm
                            val level = cellSignalStrengthLte.level
                        }
                        else if (cellInfo is CellInfoCdma) {
                            val cellSignalStrengthCdma = cellInfo.cellSignalStrength
                            lac = cellInfo.cellIdentity.networkId
                            cid = cellInfo.cellIdentity.basestationId
                            val dbm = cellSignalStrengthCdma.dbm
                            val level = cellSignalStrengthCdma.level
                        }
                        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && cellInfo is CellInfoWcdma) {
                            val cellSignalStrengthWcdma = cellInfo.cellSignalStrength
                            lac = cellInfo.cellIdentity.lac
                            cid = cellInfo.cellIdentity.cid
                            val dbm = cellSignalStrengthWcdma.dbm
                            val level = cellSignalStrengthWcdma.level
                        }
                        // Other cell types carry no lac/cid read here.
                        else return@forEach
                        // Int.MAX_VALUE marks a field the platform could not report; such cells
                        // add nothing to either list.
                        if (lac == Int.MAX_VALUE)
                            return@forEach//continue

                        if (cid == Int.MAX_VALUE)
                            return@forEach//continue

                        // Masking keeps the low 16 bits, so wide LTE cell ids are shortened, e.g.
                        // 0x12345 becomes 0x2345.
                        lacs.add(lac and 0xffff)
                        cides.add(cid and 0xffff)
                    }
                }
            }
            // Reached even when nothing was collected, so the receiver can get two empty lists.
            sendResult(lacs, cides)
        }
    }

    /**
     * Lists go under keys lac and cid with result code 123; entry i of each list belongs to the
     * same cell.
     */
    private fun sendResult(lacs: ArrayList<Int>, cides: ArrayList<Int>) {
        val bundle = Bundle()
        bundle.putIntegerArrayList("lac", lacs)
        bundle.putIntegerArrayList("cid", cides)
        receiver?.send(123, bundle)
    }

    /**
     * An intent without extras is ignored; otherwise the receiver is read from the receiver extra,
     * and sendResult relies on it.
     */
    override fun onHandleWork(intent: Intent) {
        val b: Bundle? = intent.extras
        if (b != null) {
            receiver = b.getParcelable("receiver")
            collectCellInfo()
        }
    }

    companion object {
        /**
         * Every call queues work under job id 1000 with the given receiver in the intent's
         * receiver extra.
         */
        fun start(context: Context, workerResultReceiver: WorkerResultReceiver) {
            JobIntentService.enqueueWork(
                context, LocationService::class.java, 1000,
                Intent(context, LocationService::class.java).apply {
                    putExtra("receiver", workerResultReceiver)
                })
        }
    }
}
