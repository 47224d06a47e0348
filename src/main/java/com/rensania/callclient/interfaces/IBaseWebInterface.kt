/*
 * Bridge object whose @JavascriptInterface methods can be called by page scripts in a WebView:
 * they read the Android ID, finish every activity, post a call request on the default EventBus, or
 * forward printing and logout to static helpers on CommonWebActivity. It is also Parcelable but
 * carries no state, since a single marker int is written, read back and discarded, and a fresh
 * instance is created.
 */
package com.rensania.callclient.interfaces

import android.os.Parcel
import android.os.Parcelable
import android.webkit.JavascriptInterface
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LogUtils
import com.rensania.callclient.logic.web.CommonWebActivity
import com.rensania.callclient.utils.CallEvent
import org.greenrobot.eventbus.EventBus

open class IBaseWebInterface : Parcelable {

    @JavascriptInterface
    fun getDeviceID(): String {
        return DeviceUtils.getAndroidID()
    }

    @JavascriptInterface
    fun startNetwork() {
        ActivityUtils.finishAllActivities()
    }

    @JavascriptInterface
    fun call(answerName: String, currentUserName: String) {
        // CallEvent receives the current user first and the answering name second, the reverse of
        // this method's parameter order.
        EventBus.getDefault().post(CallEvent(currentUserName, answerName))
    }

    @JavascriptInterface
    open fun printMsg(msg: String?) {
        CommonWebActivity.funcPrintText(msg)
    }

    @JavascriptInterface
    fun logout() {
        LogUtils.d("logout...")
        CommonWebActivity.juphoonUserLogout()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    class Creator : Parcelable.Creator<IBaseWebInterface> {
        override fun createFromParcel(parcel: Parcel): IBaseWebInterface {
            parcel.readInt()
            return IBaseWebInterface()
        }

        override fun newArray(size: Int): Array<IBaseWebInterface?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IBaseWebInterface> = Creator()
    }
}
