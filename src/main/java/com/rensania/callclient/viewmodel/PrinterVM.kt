/*
 * Drives a USB receipt printer: initPrinter registers a receiver for USB attach and detach, takes
 * the printer singleton, sets it to 80mm mode, reconnects on an IO thread and prebuilds header and
 * footer images scaled to printWidth. Connection results reach printerConnectStateLD as integer
 * codes posted from background threads. funcPrintText then prints the header, the GBK-encoded text
 * and the footer and cuts the paper; before initPrinter mPrinter is null and every printer call is
 * skipped.
 */
package com.rensania.callclient.viewmodel

import android.app.Application
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.usb.UsbManager
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.rensania.callclient.MyApp
import com.rensania.callclient.R
import com.rensania.callclient.broadcasts.UsbBroadCastReceiver
import com.szsicod.print.escpos.PrinterAPI
import com.szsicod.print.io.USBAPI
import com.szsicod.print.utils.BitmapUtils

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class PrinterVM(application: Application) : AndroidViewModel(application) {

    private val myApp: MyApp by lazy { getApplication<MyApp>() }
    private var mPrinter: PrinterAPI? = null
    private var mUsbBroadCastReceiver: UsbBroadCastReceiver? = null
    private var printerIoDisposable: Disposable? = null
    private var printerTextDisposable: Disposable? = null
    private val printWidth = 576

    private var headerBitmap: Bitmap? = null
    private var footerBitmap: Bitmap? = null

    val DISCONNECT = -5 //连接已断开
    val NOCONNECT = -6 //连接断开

    val TOAST_CODE = 10001 //Toast提示文字编码
    val TOAST_SHOW_CODE = 10002

    private val _connectState = MutableLiveData<Int>()
    val printerConnectStateLD: MutableLiveData<Int> get() = _connectState

    fun initPrinter() {
        // The receiver is registered once per view model; repeated initPrinter calls only
        // reconnect and rebuild the images.
        if (mUsbBroadCastReceiver == null) {
            val filter = IntentFilter()
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            mUsbBroadCastReceiver = UsbBroadCastReceiver()
            myApp.registerReceiver(mUsbBroadCastReceiver, filter)
        }
        mPrinter = PrinterAPI.getInstance()
        mPrinter?.set80mm()
        connectPrinter()
        headerBitmap = header(printWidth)
        footerBitmap = footer(printWidth)
    }

    private fun header(paperSize: Int): Bitmap {
        val top = BitmapFactory.decodeResource(myApp.resources, R.mipmap.header)!!
        // Keeps the aspect ratio at the new width with integer division: a 400x150 image becomes
        // 576x216 (150*576/400 = 216). The !! throws if the resource cannot be decoded.
        return BitmapUtils.reSize(top,paperSize, top.height * paperSize / top.width)
    }

    private fun footer(paperSize: Int): Bitmap {
        val bottom = BitmapFactory.decodeResource(myApp.resources, R.mipmap.footer)!!
        return BitmapUtils.reSize(bottom,paperSize, bottom.height * paperSize / bottom.width)
    }

    private fun connectPrinter() {
        // An existing connection is closed and DISCONNECT is posted before a new one is opened, so
        // observers see the drop before the new result.
        if (mPrinter != null && mPrinter!!.isConnect) {
            mPrinter!!.disconnect()
            _connectState.postValue(DISCONNECT)
        }
        printerIoDisposable = Observable.just(USBAPI(myApp))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe {
                    // connect returns the printer's result code, or null when mPrinter is null;
                    // postValue is needed because this runs on an IO thread.
                    val connect = mPrinter?.connect(it)
                    _connectState.postValue(connect)
                }
    }

    fun funcPrintText(str: String?) {
        // init() and the printing steps below run on one single thread, so that print jobs
        // neither block the caller nor interleave on the shared printer.
        printerTextDisposable = Observable.fromCallable { mPrinter?.init() }
                .subscribeOn(Schedulers.single())
                .observeOn(Schedulers.single())
                .subscribe {
                    mPrinter?.printRasterBitmap(headerBitmap)
                    mPrinter?.printFeed()
                    mPrinter?.printString(str, "GBK", true)
                    mPrinter?.printFeed()
                    mPrinter?.printRasterBitmap(footerBitmap)
                    mPrinter?.printFeed()
                    val printCheck = mPrinter?.cutPaper(66, 0)
                    // Only a cutPaper result of 0 counts as success; a null printer also logs
                    // failure.
                    Log.e("打印文本", if (printCheck == 0) "操作成功" else "操作失败")
                }
    }

    override fun onCleared() {
        super.onCleared()
        // Unregisters only when initPrinter registered the receiver, since unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        if (mUsbBroadCastReceiver != null) {
            myApp.unregisterReceiver(mUsbBroadCastReceiver)
        }
        mPrinter?.disconnect()
        printerIoDisposable?.dispose()
        printerTextDisposable?.dispose()
    }
}
