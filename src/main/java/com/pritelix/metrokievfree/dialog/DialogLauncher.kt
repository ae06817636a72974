/*
 * Opens and closes the app's dialogs and the settings screen through an activity's support
 * FragmentManager. Each show method builds the dialog, through newInstance when it takes
 * arguments, and adds it under a fixed tag. Those tags are what dismissByTag and removeByTag look
 * up. Most show methods add a new instance on every call. The closest-station and route dialogs
 * are different: if one with their tag already exists, it is reused and only given new data.
 */
package com.pritelix.metrokievfree.dialog

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.pritelix.metrokievfree.R
import com.pritelix.metrokievfree.SettingsFragment
import com.pritelix.metrokievfree.model.ExitModel
import com.pritelix.metrokievfree.model.MetroModel
import com.pritelix.metrokievfree.utils.ClosestStationEvent
import org.greenrobot.eventbus.EventBus
import java.util.Date

object DialogLauncher {
    /**
     * Does nothing if no fragment has the tag, if it is not added yet, or if it is not a
     * DialogFragment.
     */
    fun dismissByTag(activity: AppCompatActivity, tag: String) {
        val fm = activity.supportFragmentManager
        val myFrag = fm.findFragmentByTag(tag)
        if (myFrag != null && myFrag.isAdded)
            (myFrag as? DialogFragment)?.dismiss()
    }

    /**
     * Unlike dismissByTag, this removes a fragment of any type directly. It commits with state
     * loss allowed, so the call does not throw after the activity has saved its state.
     */
    fun removeByTag(activity: AppCompatActivity, tag: String) {
        val fm = activity.supportFragmentManager
        val myFrag = fm.findFragmentByTag(tag)
        if (myFrag != null && myFrag.isAdded) {
            val fragmentTransaction = fm.beginTransaction()
            fragmentTransaction.remove(myFrag)
            fragmentTransaction.commitAllowingStateLoss()
        }

    }

    /**
     * Plain commit() throws if it runs after the activity has saved its state. This method and the
     * other commit()-based ones need the activity to be in an active state.
     */
    fun showAdvDialog(activity: AppCompatActivity) {
        val dialog = AdvertiseDialog()
        val ft = activity.supportFragmentManager.beginTransaction()
        ft.add(dialog, "AdvDialog")
        ft.commit()
    }

    fun showAppRaterDialog(activity: AppCompatActivity) {
        val dialog = AppRaterDialog()
        val ft = activity.supportFragmentManager.beginTransaction()
        ft.add(dialog, "AppRaterDialog")
        ft.commit()
    }

    /**
     * A null activity makes the call a no-op.
     */
    fun showCallDialog(activity: AppCompatActivity?) {
        if(activity==null) return
        val dialog = CallNumberDialog()
        val ft = activity.supportFragmentManager.beginTransaction()
        ft.add(dialog, "CallDialog")
        ft.commit()
    }

    /**
     * If the tagged dialog exists, it is updated in place instead of stacking a second one.
     * Otherwise a new one is added with no enter or exit animations and a commit that tolerates
     * state loss.
     */
    fun showClosestStationDialog(activity: AppCompatActivity,metroModel:MetroModel,closestExit:ExitModel?, canWalk:Boolean) {
        val fm =  activity.supportFragmentManager
        val dialog = fm.findFragmentByTag("ClosestStationDialog") as ClosestStationDialog?
        if(dialog==null){
            val dialog = ClosestStationDialog.newInstance(metroModel,closestExit,canWalk)
            val ft = fm.beginTransaction()
            ft.setCustomAnimations(0,0)
            ft.add(dialog, "ClosestStationDialog")
            ft.commitAllowingStateLoss()
        }else{
            dialog.updateStation(metroModel,closestExit,canWalk)
        }
        // Posted on every call, whether the dialog was created or updated, and carries the station
        // title and id.
        EventBus.getDefault().post(ClosestStationEvent(metroModel.title,metroModel.metroId))

    }
    fun showDarkThemeDialog (activity: AppCompatActivity) {
        val dialog = DarkThemeDialog()
        val ft = activity.supportFragmentManager.beginTransaction()
        ft.add(dialog, "DarkThemeDialog")
        ft.commit()
    }

    fun showExitDialog(activity: AppCompatActivity, isDont: Boolean) {
        val dialog = ExitAppDialog.newInstance(isDont)
        val ft = activity.supportFragmentManager.beginTransaction()
        ft.add(dialog, "ExitDialog")
        ft.commit()
    }

    fun showFromToDialog(activity: AppCompatActivity, metroModel: MetroModel) {
        val dialog = FromToDialog.newInstance(metroModel)
        val ft = activity.supportFragmentManager.beginTransaction()
        ft.add(dialog, "FromToDialog")
        ft.commit()
    }

    fun showHistoryDialog(activity: AppCompatActivity) {
        val dialog = HistoryDialog()
        val ft = activity.supportFragmentManager.beginTransaction()
        ft.add(dialog, "HistoryDialog")
        ft.commit()
    }

    fun showLanguageDialog(activity: AppCompatActivity) {
        val dialog = LanguageDialog()
        val ft = activity.supportFragmentManager.beginTransaction()
        ft.add(dialog, "LanguageDialog")
        ft.commit()
    }
    fun showNotifEnableDialog(activity: AppCompatActivity) {
        val dialog = NotificationsEnableDialog()
        val ft = activity.supportFragmentManager.beginTransaction()
        ft.add(dialog, "NotifEnableDialog")
        ft.commit()
    }

    /**
     * A null activity makes the call a no-op. purchaseId may be null and is passed on unchanged.
     */
    fun showRemoveAdvDialog(activity: AppCompatActivity?,purchaseId:String?) {
        if(activity==null) return
        val dialog = RemoveAdsDialog.newInstance(purchaseId)
        val ft = activity.supportFragmentManager.beginTransaction()
        ft.add(dialog, "RemoveAdvDialog")
        ft.commit()
    }

    fun showReportErrorDialog(activity: AppCompatActivity) {
        val dialog = ReportErrorDialog()
        val ft = activity.supportFragmentManager.beginTransaction()
        ft.add(dialog, "ReportErrorDialog")
        ft.commit()
    }

    /**
     * Follows the same reuse rule as the closest-station dialog, but a new dialog keeps the
     * default animations and uses plain commit().
     */
    fun showRouteDialog(activity: AppCompatActivity,fromToList:ArrayList<MetroModel>,selectedExit:ExitModel?) {
        val fm =  activity.supportFragmentManager
        val dialog = fm.findFragmentByTag("RouteDialog") as RouteDialog?
        if(dialog==null){
            val dialog = RouteDialog.newInstance(fromToList,selectedExit)
            val ft = fm.beginTransaction()
            ft.add(dialog, "RouteDialog")
            ft.commit()
        }else{
            dialog.updateRoutes(fromToList,selectedExit)
        }

    }

    /**
     * Unlike the route dialog, each call adds a fresh schedule dialog, even if one with this tag
     * is already showing.
     */
    fun showScheduleDialog(activity: AppCompatActivity,metroModel: MetroModel,firstInLineName:String,lastInLineName:String,isForward:Boolean) {
        val fm =  activity.supportFragmentManager
        val dialog = ScheduleDialog.newInstance(metroModel,firstInLineName,lastInLineName,isForward)
        val ft = fm.beginTransaction()
        ft.add(dialog, "ScheduleDialog")
        ft.commit()

    }

    /**
     * Replaces the content of fragment_container instead of adding a dialog. The back-stack entry
     * lets Back return to the previous fragment.
     */
    fun showSettings(activity: AppCompatActivity) {
        val ft = activity.supportFragmentManager.beginTransaction()
        ft.addToBackStack(null)
        ft.replace(R.id.fragment_container, SettingsFragment(), "Settings")
        ft.commit()
    }

    fun showSchemaExitsListDialog(activity: AppCompatActivity,exitsList:ArrayList<ExitModel>) {
        val fm =  activity.supportFragmentManager
        val dialog = ExitListDialog.newInstance(exitsList)
        val ft = fm.beginTransaction()
        ft.add(dialog, "SchemaExitsListDialog")
        ft.commit()
    }

    fun showTimePicker(activity: AppCompatActivity,departureTime:Date) {
        val fm =  activity.supportFragmentManager
        val dialog = DepartureTimeDialog.newInstance(departureTime)
        val ft = fm.beginTransaction()
        ft.add(dialog, "TimePicker")
        ft.commit()
    }
}
