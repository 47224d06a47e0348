/*
 * Hosts a web page in an AgentWeb view and connects it to incoming calls, login state and a
 * printer. start passes a URL as the "url" extra, and onCreate copies it into the binding's
 * webUrl; per its own comment, initWebView runs only through the layout's android:loadUrl binding,
 * and it builds the AgentWeb and registers the JavaScript bridge. The AgentWeb, MyVM and PrinterVM
 * live in the companion so the static helpers juphoonUserLogout and funcPrintText can reach them,
 * which works only after onCreate and initWebView have set them. CallEvent posts on the EventBus
 * open CallPhoneActivity, and onDestroy tears down the web view and unregisters from the bus.
 */
package com.rensania.callclient.logic.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.LinearLayout
import android.widget.Toast
import androidx.databinding.BindingAdapter
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.LogUtils
import com.rensania.callclient.MyApp
import com.rensania.callclient.R
import com.rensania.callclient.base.BaseActivity
import com.rensania.callclient.databinding.ActivityCommonWebBinding
import com.rensania.callclient.interfaces.IBaseWebInterface
import com.rensania.callclient.logic.call.CallPhoneActivity
import com.rensania.callclient.utils.CallEvent
import com.rensania.callclient.viewmodel.MyVM
import com.rensania.callclient.viewmodel.PrinterVM
import com.just.agentweb.AgentWeb
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CommonWebActivity : BaseActivity() {
    private var webContainer: LinearLayout? = null

    private var _webBinding: ActivityCommonWebBinding? = null

    /**
     * Non-null view of _webBinding; reading it before onCreate assigns _webBinding throws a
     * NullPointerException.
     */
    private val webBinding: ActivityCommonWebBinding
        get() = _webBinding!!

    // 打印机vm 用于 连接 打印等
    companion object {
        /**
         * Shared by all instances: each initWebView call replaces it, and onKeyDown and onDestroy
         * act on whichever AgentWeb was built last.
         */
        private lateinit var mAgentWeb: AgentWeb
        private lateinit var vm: MyVM

        private lateinit var printerVM: PrinterVM

        /**
         * 一种方法跳转到 web页面 并且 加载web页面
         */
        @JvmStatic
        fun start(context: Context, url: String) {
            context.startActivity(Intent(context, CommonWebActivity::class.java).putExtra("url", url))
        }

        /**
         * databinding 加载web url
         * 这个方法  只有在 binding 的 loadUrl 标签中生效
         */
        @BindingAdapter("android:loadUrl")
        @JvmStatic
        fun initWebView(layout: LinearLayout, url: String) {
            // The container's context must be an Activity for this cast to succeed; the web view
            // is added to the container at full width and height.
            mAgentWeb = AgentWeb.with(layout.context as Activity)
                .setAgentWebParent(layout, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .createAgentWeb()
                .ready()
                .go(url)

            // js交互
            mAgentWeb.jsInterfaceHolder?.addJavaObject("android", IBaseWebInterface())
        }

        /**
         * 删除 登录状态
         */
        fun juphoonUserLogout() {
            // Throws UninitializedPropertyAccessException if no CommonWebActivity has yet run
            // onCreate to assign vm.
            vm.logout()
        }

        /**
         * 静态 工具方法
         * web端 以及 android端 本地 调用 正常打印机 进行 打印操作
         */
        fun funcPrintText(str: String?) {
            // Same precondition as juphoonUserLogout: printerVM is set only in onCreate.
            printerVM.funcPrintText(str)
        }
    }


    private var disposable: Disposable? = null



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * databinding 初始化
         */
        _webBinding = DataBindingUtil.setContentView(this, R.layout.activity_common_web)
        // Lets LiveData used in the layout's binding expressions update with this activity's
        // lifecycle.
        webBinding.lifecycleOwner = this

        /**
         * viewModel 调用
         */
        vm = (application as MyApp).viewModel

        /**
         * 事件总线
         */
        EventBus.getDefault().register(this)
        /**
         * 针对xml 中佛易于添加 agentWeb 并且 方便管理
         */
        webViewLoadUrl(webBinding)
        /**
         * 初始化 SDK
         */
        initSDK(vm)
        /**
         * 打印机 初始化 并 监听 连接状态
         */
        printerVM = (application as MyApp).printerVM
        // initPrinter runs before the observer is attached, but LiveData hands the latest value to
        // a new active observer, so a state set early still produces a toast.
        printerVM.initPrinter()
        printerVmListener()
    }

    /**
     * 将 打印机VM 与 Activity关联，在activit声明周期内加载于msg信息
     */
    private fun printerVmListener() {
        /**
         * 监听 打印机 连接状态
         */
        printerVM.printerConnectStateLD.observe(this, Observer { connectState ->
            if (connectState == 0) {
                //连接成功
                var str =
                    java.lang.String.format("%s%s",
                        getString(R.string.str_Connect_Printer),
                        getString(R.string.str_Connect_Succeed))
                // Each branch joins the printer label string with a status string into one toast;
                // states matching no branch show nothing.
                Toast.makeText(this, str, Toast.LENGTH_SHORT).show()
            } else if (connectState == -1 || connectState == -2) {
                //连接失败
                var str =
                    java.lang.String.format("%s%s",
                        getString(R.string.str_Connect_Printer),
                        getString(R.string.str_Connect_Fail))
                Toast.makeText(this, str, Toast.LENGTH_SHORT).show()
            } else if (connectState == printerVM.DISCONNECT) {
                //断开连接
                var str =
                    java.lang.String.format("%s%s",
                        getString(R.string.str_Connect_Printer),
                        getString(R.string.str_Connect_Cancel))
                Toast.makeText(this, str, Toast.LENGTH_SHORT).show()
            } else if (connectState == printerVM.NOCONNECT) {
                //未连接
                var str =
                    java.lang.String.format("%s%s",
                        getString(R.string.str_Connect_Printer),
                        getString(R.string.str_No_Connect))
                Toast.makeText(this, str, Toast.LENGTH_SHORT).show()
            } else if (connectState == printerVM.TOAST_CODE || connectState == printerVM.TOAST_SHOW_CODE) {
                //打印异常
                Toast.makeText(this, R.string.str_Error, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * SDK 初始化
     */
    private fun initSDK(vm: MyVM) {
        vm.initSDK()
    }

    /**
     * web 视图加载 url
     */
    private fun webViewLoadUrl(webBinding: ActivityCommonWebBinding) {
        // getStringExtra yields null when the activity was opened without a "url" extra, and that
        // null is what the binding receives.
        webBinding.webUrl = intent.getStringExtra("url")
    }

    /**
     * 订阅处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CallEvent) {
        // Logs the event as JSON under the tag "callAndroid" before opening the call screen.
        LogUtils.json("callAndroid", event)
        /**
         * 打开活动
         */
        CallPhoneActivity.start(this, event)

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // AgentWeb gets the key first, so Back can step through page history; only unhandled keys
        // fall through to the default behaviour, such as finishing the activity.
        return if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        /**
         * 清理缓存
         */
        mAgentWeb.webCreator.webView.loadUrl("about:blank")
        mAgentWeb.clearWebCache()

        /**
         * 生命周期相关
         */
        mAgentWeb.webLifeCycle.onDestroy()
        // Detaches the web view from the container so the layout no longer holds it.
        webBinding.agentWeb.removeAllViews()

        /**
         * 断开连接
         */
        EventBus.getDefault().unregister(this)
        /**
         * 取消连接
         */
        disposable?.dispose()

    }



}
