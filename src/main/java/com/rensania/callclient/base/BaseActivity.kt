/*
 * Base activity that watches connectivity for its whole lifetime and reacts with blocking dialogs.
 * The listener is registered in onCreate and removed in onDestroy, so callbacks arrive only
 * between those two. A disconnect shows a dialog offering the Wi-Fi settings, and a reconnect
 * shows one whose only button ends the process so the app must be started again. Each kind of
 * dialog keeps its last instance in a field so a second copy is not stacked while one is visible.
 */
package com.rensania.callclient.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.NetworkUtils

open class BaseActivity : AppCompatActivity(), NetworkUtils.OnNetworkStatusChangedListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NetworkUtils.registerNetworkStatusChangedListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        NetworkUtils.unregisterNetworkStatusChangedListener(this)
    }

    override fun onDisconnected() {
        showNetworkErrorTips(this)
    }

    override fun onConnected(networkType: NetworkUtils.NetworkType?) {
        showNetworkRecoverTips(this)
    }

    private var networkErrorAlert: AlertDialog? = null

    private var networkRecoverAlert: AlertDialog? = null

    /**
     * Public so subclasses can show it too; if the previous error dialog is still on screen the
     * call returns, otherwise a new dialog is built and replaces the field.
     */
    fun showNetworkErrorTips(context: Context) {
        if (networkErrorAlert?.isShowing == true) {
            return
        }
        networkErrorAlert = AlertDialog.Builder(context)
            .setTitle("网络提示")
            .setMessage("当前网络不可用，请检查网络设置")
            .setCancelable(false)
            .setPositiveButton("去设置") { di, _ ->
                di.dismiss()
                context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
            }
            .setNegativeButton("取消") { di, _ ->
                di.dismiss()
            }.show()
    }

    private fun showNetworkRecoverTips(context: Context) {
        if (networkRecoverAlert?.isShowing == true) {
            return
        }
        networkRecoverAlert = AlertDialog.Builder(context)
            .setTitle("网络提示")
            .setMessage("网络已恢复，请点击桌面图标重启应用")
            .setCancelable(false)
            .setPositiveButton("明白了") { di, _ ->
                di.dismiss()
                Process.killProcess(Process.myPid())
            }.show()
    }
}
