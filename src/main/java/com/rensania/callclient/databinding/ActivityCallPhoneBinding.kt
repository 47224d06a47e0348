package com.rensania.callclient.databinding

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import com.rensania.callclient.R
import com.rensania.callclient.logic.call.CallPhoneActivity
import com.rensania.callclient.viewmodel.MyVM

/**
 * Binding of layout activity_call_phone, as the data binding compiler would make it: variable
 * viewModel (state and time texts, the hang-up button) and the GIF resource, BR id 1, shown through
 * android:loadGif.
 */
class ActivityCallPhoneBinding(root: View) : ViewDataBinding(root) {

    val callGif: ImageView = root.findViewById(R.id.callGif)
    val callState: TextView = root.findViewById(R.id.callState)
    val callTime: TextView = root.findViewById(R.id.callTime)
    val hangUp: Button = root.findViewById(R.id.hangUp)

    var viewModel: MyVM? = null
        set(value) {
            field = value
            // android:onClick="@{() -> viewModel.hungUP()}"
            hangUp.setOnClickListener { value?.hungUP() }
            observe()
        }

    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        observe()
    }

    // android:text="@{viewModel.callStateLiveData}" and "@{viewModel.callTimeLD}"
    private fun observe() {
        val owner = lifecycleOwner ?: return
        val vm = viewModel ?: return
        vm.callStateLiveData.observe(owner) { callState.text = it }
        vm.callTimeLD.observe(owner) { callTime.text = it }
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        if (variableId != 1) return false
        // android:loadGif="@{gif}"
        CallPhoneActivity.loadGif(callGif, value as Int)
        return true
    }
}
