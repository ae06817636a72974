/*
 * Shows a 250 dp dialog that lists phone numbers stored in preferences as a JSON array string. The
 * string is copied into a String array and passed to CallListAdapter. If the string is empty, or
 * fails to parse, the back stack is popped instead of filling the list. A parse failure is also
 * recorded in Crashlytics.
 */
package com.pritelix.metrokievfree.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ListView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pritelix.metrokievfree.R
import com.pritelix.metrokievfree.utils.Analytics
import com.pritelix.metrokievfree.utils.PreferenceHelper
import org.json.JSONArray
import org.json.JSONException

internal class CallNumberDialog : MainDialog() {

  override fun onStart() {
    super.onStart()
    activity?.let { Analytics.trackScreen(it, "CallNumberDialog") }
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
      super.createDialog(R.layout.call_dialog, 250)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val jsonString: String = PreferenceHelper.getNumbersArray(activity)
    if (jsonString.isNotEmpty()) {
      val array: Array<String>
      try {
        val jsonArray = JSONArray(jsonString)
        val len = jsonArray.length()
        // The array is sized to the JSON length and prefilled with empty strings before each slot
        // is set.
        array = Array(len) { "" }
        for (i in 0 until len) {
          // optString turns non-string entries into their string form; for example, the number 123
          // becomes "123".
          array[i] = jsonArray.optString(i)
        }
        // The adapter uses the context the dialog layout was inflated with.
        view.findViewById<ListView>(R.id.numberList).adapter = CallListAdapter(dialogView.context, array)
      } catch (e: JSONException) {
        FirebaseCrashlytics.getInstance().recordException(e)
        e.printStackTrace()
        requireActivity().supportFragmentManager.popBackStack()
      }
    } else {
      PreferenceHelper.noOp("Internet", "Error", "call dialog cant be opened because of empty json array")
      requireActivity().supportFragmentManager.popBackStack()
    }
  }
}
