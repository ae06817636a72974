/*
 * Shows one metro exit's number and a title in the app's language, and reports that exit as
 * selected when its button is pressed. `create` stores the `ExitModel` in the arguments under
 * "exit_key" and `onViewCreated` reads it back, so the fragment must be built through `create`. A
 * press shows a toast, records a map-click selection and posts a sticky `SelectedExitHolder` on
 * the default EventBus, so subscribers that register later still get the last selected exit.
 */
package com.pritelix.metrokievfree

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.pritelix.metrokievfree.model.ExitModel
import com.pritelix.metrokievfree.utils.Analytics
import com.pritelix.metrokievfree.utils.LocaleHelper
import com.pritelix.metrokievfree.utils.SelectedExitHolder
import com.pritelix.metrokievfree.utils.SelectionMethod
import com.pritelix.metrokievfree.utils.ToastHelper
import org.greenrobot.eventbus.EventBus

class ExitInfoFragment : Fragment() {
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast needs an `ExitModel` under "exit_key", which only `create` puts there.
        val exit = arguments?.get("exit_key") as ExitModel
        
        view.findViewById<View>(R.id.button).setOnClickListener {
            ToastHelper.getInstance(view.context)
                .show(1, Toast.LENGTH_SHORT, String.format(getString(R.string.exit_selected), exit.exitId))
            Analytics.trackExitSelected(SelectionMethod.MAP_CLICK, exit.exitId, exit.position)
            EventBus.getDefault().postSticky(SelectedExitHolder(exit))
        }
        
        view.findViewById<TextView>(R.id.exitNumber).text = exit.exitId.toString()
        
        val locale = LocaleHelper.getLanguage(view.context)
        // Only "uk" and "ru" get their own names; every other language code falls back to the
        // English name.
        val title = when(locale) {
            "uk" -> exit.nameUk
            "ru" -> exit.nameRu
            else -> exit.nameEn
        }
        view.findViewById<TextView>(R.id.title).text = title
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.map_info_content, container, false)
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
    
    companion object {
        fun create(exit: ExitModel): ExitInfoFragment {
            val fragment = ExitInfoFragment()
            // The bundle is sized for its single entry.
            val args = Bundle(1)
            args.putParcelable("exit_key", exit)
            fragment.arguments = args
            return fragment
        }
    }
}
