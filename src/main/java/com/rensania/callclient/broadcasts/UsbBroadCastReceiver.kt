/*
 * Turns USB attach and detach broadcasts into printer state on the app-wide printer view model. An
 * attach asks it to connect again, and a detach only posts the not-connected value to its
 * connection LiveData.
 */
package com.rensania.callclient.broadcasts

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager
import com.rensania.callclient.MyApp

/**
 * USB 打印机 插入 重新连接，拔出 通知 未连接
 */
class UsbBroadCastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val printerVM = (context.applicationContext as MyApp).printerVM
        when (intent.action) {
            UsbManager.ACTION_USB_DEVICE_ATTACHED -> printerVM.initPrinter()
            UsbManager.ACTION_USB_DEVICE_DETACHED -> printerVM.printerConnectStateLD.postValue(printerVM.NOCONNECT)
        }
    }
}
