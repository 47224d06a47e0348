/*
 * Carries the user name and answer name of a web-started call through a Parcel, and the public
 * CREATOR field is what the Parcelable machinery looks up to rebuild it.
 */
package com.rensania.callclient.utils

import android.os.Parcel
import android.os.Parcelable

/**
 * web端 发起通话 的事件：当前用户 与 接听方
 */
class CallEvent(val userName: String?, val answerName: String?) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(userName)
        out.writeString(answerName)
    }

    class Creator : Parcelable.Creator<CallEvent> {
        override fun createFromParcel(parcel: Parcel): CallEvent {
            // Reads the names back in the order writeToParcel wrote them, userName first; swapping
            // either side would swap the two names.
            return CallEvent(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<CallEvent?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CallEvent> = Creator()
    }
}
