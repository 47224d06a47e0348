package com.rensania.callclient

import android.app.Application
import com.blankj.utilcode.util.Utils
import com.rensania.callclient.viewmodel.MyVM
import com.rensania.callclient.viewmodel.PrinterVM

class MyApp : Application() {

    /**
     * 全局唯一的 通话 vm，通话页面 与 web页面 共用
     */
    val viewModel = MyVM(this)

    /**
     * 全局唯一的 打印机 vm
     */
    val printerVM = PrinterVM(this)

    override fun onCreate() {
        super.onCreate()
        // utilcode 自带的初始化 provider 不在合并的清单里，这里手动初始化
        Utils.init(this)
    }
}
