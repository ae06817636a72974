/*
 * Lets the user pick a departure hour and minute and reports the result to the dialog's listener
 * as a Date. The starting time comes from the saved-state bundle or, failing that, from the
 * arguments set by newInstance; onCreateDialog stores it before onViewCreated copies it into the
 * TimePicker. On confirm, a Calendar for the current moment gets the picked hour and minute, and
 * the result goes to mainListener.onDateChanged before the dialog closes. The picker's spinners
 * are restyled by writing private NumberPicker fields through reflection, and any reflection
 * failure is logged rather than thrown.
 */
package com.pritelix.metrokievfree.dialog

import android.app.Dialog
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.TimePicker
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pritelix.metrokievfree.R
import com.pritelix.metrokievfree.utils.Analytics
import java.util.Calendar
import java.util.Date

class DepartureTimeDialog : MainDialog() {
    /**
     * Null until onCreateDialog finds a Date under "DepartureTimeKey"; replaced by the confirmed
     * time when the positive button is pressed.
     */
    private var selectedTime: Date? = null

    companion object Factory {
        /**
         * Stores the time under "DepartureTimeKey", the same key onCreateDialog reads back from
         * the arguments.
         */
        fun newInstance(departureTime: Date): DepartureTimeDialog {
            val dialog = DepartureTimeDialog()
            val fragmentBundle = Bundle()
            fragmentBundle.putSerializable("DepartureTimeKey", departureTime)
            dialog.arguments = fragmentBundle
            return dialog
        }
    }

    /**
     * Looks up the platform's internal "hour", "minute" and "amPm" view ids through the system
     * resources. A spinner that is not found comes back null, and setPickerDividerColor skips it.
     */
    private fun configurePickers(timePicker: TimePicker) {
        val hours = Resources.getSystem().getIdentifier("hour", "id", "android")
        val minutes = Resources.getSystem().getIdentifier("minute", "id", "android")
        val ampm = Resources.getSystem().getIdentifier("amPm", "id", "android")

        val nHours = timePicker.findViewById<NumberPicker>(hours)
        val nMinutes = timePicker.findViewById<NumberPicker>(minutes)
        val nAmpm = timePicker.findViewById<NumberPicker>(ampm)

        setPickerDividerColor(nHours)
        setPickerDividerColor(nMinutes)
        setPickerDividerColor(nAmpm)
    }

    /**
     * For each child, an EditText child turns both the wheel paint and its own text dark grey. The
     * divider is then set to the blueLine colour for every child, not just the EditText. Each of
     * the three reflection exceptions is logged to Crashlytics and Logcat, and the loop moves on
     * to the next child.
     */
    private fun setPickerDividerColor(picker: NumberPicker?) {
        if (picker == null) {
            return
        }

        for (i in 0 until picker.childCount) {
            try {
                val child = picker.getChildAt(i)
                if (child is EditText) {
                    val paintField = picker.javaClass.getDeclaredField("mSelectorWheelPaint")
                    paintField.isAccessible = true
                    (paintField.get(picker) as Paint).color = Color.DKGRAY
                    child.setTextColor(Color.DKGRAY)
                }
                val dividerField = picker.javaClass.getDeclaredField("mSelectionDivider")
                dividerField.isAccessible = true
                // When the fragment has no context this is null, and the divider field is set to
                // null.
                val drawableColor = context?.let { ColorDrawable(ContextCompat.getColor(it, R.color.blueLine)) }
                dividerField.set(picker, drawableColor)
                picker.invalidate()
            } catch (e: NoSuchFieldException) {
                FirebaseCrashlytics.getInstance().recordException(e)
                Log.e("TimePicker", "setNumberPickerDividerColour: ", e)
            } catch (e: IllegalAccessException) {
                FirebaseCrashlytics.getInstance().recordException(e)
                Log.e("TimePicker", "setNumberPickerDividerColour: ", e)
            } catch (e: IllegalArgumentException) {
                FirebaseCrashlytics.getInstance().recordException(e)
                Log.e("TimePicker", "setNumberPickerDividerColour: ", e)
            }

        }
    }

    override fun onResume() {
        super.onResume()
        activity?.let { Analytics.trackScreen(it, "TimePickerDialog") }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The saved-state value takes priority over the arguments; if neither has a Date,
        // selectedTime stays null and the picker keeps its default time.
        selectedTime = savedInstanceState?.getSerializable("DepartureTimeKey") as Date? ?: arguments?.getSerializable("DepartureTimeKey") as Date?
        return super.createDialog(R.layout.departure_time_dialog, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.txt_dialog_title).text = getString(R.string.departure_time).capitalize()
        // The 12- or 24-hour layout follows the device's time-format setting.
        requireView().findViewById<TimePicker>(R.id.departureTimePicker).setIs24HourView(DateFormat.is24HourFormat(context))

        // Only the hour of day and the minute are taken from the stored Date; its calendar date
        // and seconds are not used.
        selectedTime?.let {
            val cal = Calendar.getInstance()
            cal.time = it
            // API 23 and later use the hour and minute properties; older versions need the
            // deprecated currentHour and currentMinute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requireView().findViewById<TimePicker>(R.id.departureTimePicker).hour = cal.get(Calendar.HOUR_OF_DAY)
                requireView().findViewById<TimePicker>(R.id.departureTimePicker).minute = cal.get(Calendar.MINUTE)
            } else {
                @Suppress("DEPRECATION")
                requireView().findViewById<TimePicker>(R.id.departureTimePicker).currentHour = cal.get(Calendar.HOUR_OF_DAY)
                @Suppress("DEPRECATION")
                requireView().findViewById<TimePicker>(R.id.departureTimePicker).currentMinute = cal.get(Calendar.MINUTE)
            }
        }

        // Styling runs after the time is applied, once the picker's child spinners exist.
        configurePickers(requireView().findViewById<TimePicker>(R.id.departureTimePicker))

        requireView().findViewById<MaterialButton>(R.id.positiveButton).setText(R.string.set_departure_time)
        requireView().findViewById<MaterialButton>(R.id.positiveButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Analytics.trackButtonClick(resources.getResourceEntryName(v.id), "time picker")
                // The Calendar starts at the current date and time, and only the hour and minute
                // are replaced. For example, confirming 09:30 at 14:05:37 gives today's date at
                // 09:30:37.
                val cal = Calendar.getInstance()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    cal.set(Calendar.HOUR_OF_DAY, requireView().findViewById<TimePicker>(R.id.departureTimePicker).hour)
                    cal.set(Calendar.MINUTE, requireView().findViewById<TimePicker>(R.id.departureTimePicker).minute)
                } else {
                    @Suppress("DEPRECATION")
                    cal.set(Calendar.HOUR_OF_DAY, requireView().findViewById<TimePicker>(R.id.departureTimePicker).currentHour)
                    @Suppress("DEPRECATION")
                    cal.set(Calendar.MINUTE, requireView().findViewById<TimePicker>(R.id.departureTimePicker).currentMinute)
                }
                selectedTime = cal.time
                // The non-null assertion holds because selectedTime was assigned on the line
                // above. If mainListener is null, no callback is made, but the dialog still
                // closes.
                mainListener?.onDateChanged(selectedTime!!)
                dialog?.dismiss()
            }
        })
    }
}
