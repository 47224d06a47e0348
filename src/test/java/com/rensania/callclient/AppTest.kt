package com.rensania.callclient

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.rensania.callclient.interfaces.IBaseWebInterface
import com.rensania.callclient.logic.web.CommonWebActivity
import org.junit.After
import org.junit.Assert.fail
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/**
 * Opens screens as the system would and closes them after each test, so that no screen of one test
 * stays registered (network listener, event bus) for the next.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: MyApp get() = RuntimeEnvironment.getApplication() as MyApp
    protected val opened = mutableListOf<ActivityController<out Activity>>()

    fun <T : Activity> open(type: Class<T>, intent: Intent = Intent(app, type)): T {
        val controller = Robolectric.buildActivity(type, intent)
        opened += controller
        return controller.setup().get()
    }

    /** Opens the screen that [from] started last, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun openStarted(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("no screen started")
        return open(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    fun openPortal(): CommonWebActivity =
        open(CommonWebActivity::class.java, Intent(app, CommonWebActivity::class.java).putExtra("url", PORTAL))

    fun webView(portal: Activity): WebView = portal.findViewById<ViewGroup>(R.id.agentWeb).getChildAt(0) as WebView

    /** The page's side of the bridge: the object the web view holds as "android". */
    fun bridge(portal: Activity) = shadowOf(webView(portal)).getJavascriptInterface("android") as IBaseWebInterface

    /** A private field of the app's own code, such as the calling client that MyVM holds. */
    @Suppress("UNCHECKED_CAST")
    fun <T> field(owner: Any, name: String): T =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T

    /** Runs the main looper, in steps, until [done] holds (work on other threads gets time too). */
    fun idleUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        fail("never happened: $what")
    }

    /** The text of the last toast, plain or from utilcode's own toast view. */
    fun lastToast(): String? {
        val toast = ShadowToast.getLatestToast() ?: return null
        return toast.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
            ?: ShadowToast.getTextOfLatestToast()
    }

    /** The texts that the dialog shows: title, message and buttons. */
    fun texts(dialog: Dialog?): List<String> = textViews(dialog).map { it.text.toString() }

    /** Taps the dialog's button (or text) that reads [label]. */
    fun tap(dialog: Dialog?, label: String) {
        var button: View = textViews(dialog).first { it.text.toString() == label }
        while (!button.hasOnClickListeners()) button = button.parent as View
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun textViews(dialog: Dialog?): List<TextView> {
        val found = mutableListOf<TextView>()
        fun walk(view: View) {
            if (view is TextView && view.isShown && view.text.isNotEmpty()) found += view
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        dialog?.window?.decorView?.let(::walk)
        return found
    }

    @After
    fun closeAll() {
        opened.asReversed().forEach { it.close() }
    }

    companion object {
        const val PORTAL = "https://portal.example/userapp/#/"
    }
}
