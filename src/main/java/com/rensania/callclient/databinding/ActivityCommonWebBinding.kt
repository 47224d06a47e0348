package com.rensania.callclient.databinding

import android.view.View
import android.widget.LinearLayout
import androidx.databinding.ViewDataBinding
import com.rensania.callclient.R
import com.rensania.callclient.logic.web.CommonWebActivity

/**
 * Binding of layout activity_common_web, as the data binding compiler would make it: variable webUrl,
 * bound to the agentWeb container through android:loadUrl.
 */
class ActivityCommonWebBinding(root: View) : ViewDataBinding(root) {

    val agentWeb: LinearLayout = root.findViewById(R.id.agentWeb)

    var webUrl: String? = null
        set(value) {
            field = value
            // android:loadUrl="@{webUrl}"
            if (value != null) CommonWebActivity.initWebView(agentWeb, value)
        }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        return false
    }
}
