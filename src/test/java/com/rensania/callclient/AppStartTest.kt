/*
 * Robolectric tests of the app's start: the splash image and its fade, the permission request and
 * its two refusal dialogs, the hand-off to the web portal, and the network dialogs. fadeIn drives
 * the splash animation to its end, and answer plays the user's reply on the system permission
 * screen; each test that uses both calls fadeIn first. Each step idles the main looper, so that
 * posted work has run before anything is asserted.
 */
package com.rensania.callclient

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.content.pm.PermissionGroupInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo.DetailedState
import android.net.NetworkInfo.State
import android.os.Looper
import android.provider.Settings
import android.view.animation.Transformation
import android.widget.ImageView
import com.rensania.callclient.logic.SplashActivity
import com.rensania.callclient.logic.web.CommonWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import java.util.concurrent.TimeUnit

/**
 * J1: the app's start, from the launcher to the portal. launchOpensPortal is also the README's start
 * command: it prints what the user sees at each step.
 */
class AppStartTest : AppTest() {

    private fun say(step: String) = println("[app] $step")

    /** The fade ends as the screen's drawing would end it. */
    private fun fadeIn(splash: SplashActivity) {
        // Reads the animation set on the welcome image; if none is set by now, this is null and
        // the next line throws.
        val fade = splash.findViewById<ImageView>(R.id.imageView).animation
        // Sampling at time 0 sets the start time, and sampling again at the duration reaches the
        // end, which fires the animation's end listener as a finished frame would.
        fade.getTransformation(0, Transformation())
        fade.getTransformation(fade.duration, Transformation())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The user answers the system's permission screen for every permission it asks. */
    private fun answer(splash: SplashActivity, result: Int) {
        // Taking the permission screen here also removes it from the started list, so the portal,
        // or nothing in the refusal test, is what is found as the next screen afterwards.
        val screen = shadowOf(splash).nextStartedActivity
        val asked = shadowOf(splash).lastRequestedPermission.requestedPermissions
        say("permission screen ${screen.action} asks ${asked.joinToString()}")
        // Granting in the package manager keeps later permission checks in line with the result
        // sent back; a refusal leaves them denied.
        if (result == PERMISSION_GRANTED) shadowOf(app).grantPermissions(*asked)
        say(if (result == PERMISSION_GRANTED) "user allows" else "user refuses")
        // Replies as the system screen does: an OK result that lists each asked permission with
        // the same result, so four permissions refused give an IntArray of four PERMISSION_DENIED.
        shadowOf(splash).receiveResult(screen, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(asked.size) { result }))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun launchOpensPortal() {
        val splash = open(SplashActivity::class.java)
        say("screen: ${splash.javaClass.simpleName}")
        val image = splash.findViewById<ImageView>(R.id.imageView)
        // Polls, because the drawable need not be set right after setup.
        idleUntil("welcome image shown") { image.drawable != null }
        say("welcome image shown, fading in")
        fadeIn(splash)
        answer(splash, PERMISSION_GRANTED)
        // peek leaves the intent in place for openStarted to take.
        idleUntil("portal started") { shadowOf(splash).peekNextStartedActivity() != null }
        val portal = openStarted(splash)
        val url = shadowOf(webView(portal)).lastLoadedUrl
        say("screen: ${portal.javaClass.simpleName}, web view shows $url")
        // Any toast ends the wait; its text is printed but not asserted.
        idleUntil("printer state shown") { lastToast() != null }
        say("toast: ${lastToast()}")
        assertEquals(CommonWebActivity::class.java, portal.javaClass)
        assertEquals(PORTAL, url)
    }

    @Test
    fun refusedPermissionsAreExplainedAndPortalStaysClosed() {
        // the phone's permission groups, which PermissionX's dialogs name
        listOf("MICROPHONE", "STORAGE", "LOCATION").forEach { group ->
            shadowOf(app.packageManager).addPermissionGroupInfo(PermissionGroupInfo().apply {
                // Registers each group with a stock platform label, so that lookups of these group
                // names find an entry.
                name = "android.permission-group.$group"
                labelRes = android.R.string.untitled
            })
        }
        val dangerous = listOf(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, ACCESS_COARSE_LOCATION)
        val splash = open(SplashActivity::class.java)
        fadeIn(splash)
        // a first refusal: the system would let the app explain
        dangerous.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        answer(splash, PERMISSION_DENIED)
        val explain = ShadowDialog.getLatestDialog()
        assertTrue(texts(explain).containsAll(listOf("此权限接听语音电话的必要权限，拒绝则无法使用", "接受", "退出")))
        // The next answer call reads a new permission screen, so tapping 接受 must start another
        // request.
        tap(explain, "接受")
        // refused again for good: only the settings can grant them now
        dangerous.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, false) }
        // With rationale now off, the refusal counts as final, and the settings dialog is expected
        // instead of the explanation.
        answer(splash, PERMISSION_DENIED)
        val settings = ShadowDialog.getLatestDialog()
        assertTrue(texts(settings).containsAll(listOf("去往手机设置中心开启麦克风权限", "好的", "取消")))
        tap(settings, "取消")
        // Null because answer took both permission screens and cancelling starts nothing.
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    /** J2: the network tips that every screen shows. */
    @Test
    fun networkTipsFollowTheConnection() {
        val splash = open(SplashActivity::class.java)
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        fun connection(up: Boolean) {
            // A null active network means no connection; otherwise a connected Wi-Fi network is
            // reported.
            connectivity.setActiveNetworkInfo(if (!up) null else
                ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED))
            // Changing the network info alone notifies nothing; the screens react to this
            // broadcast.
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        }
        val lostText = "当前网络不可用，请检查网络设置"
        connection(false)
        val lost = ShadowDialog.getLatestDialog()
        assertTrue(texts(lost).containsAll(listOf("网络提示", lostText, "去设置", "取消")))
        connection(true)
        assertTrue(texts(ShadowDialog.getLatestDialog()).containsAll(listOf("网络提示", "网络已恢复，请点击桌面图标重启应用", "明白了")))
        connection(false)
        // The second loss must not open another lost-network dialog, so exactly one shown dialog
        // carries that text.
        assertEquals(1, ShadowDialog.getShownDialogs().count { lostText in texts(it) })
        tap(lost, "去设置")
        // Tapping 去设置 on the first dialog opens the Wi-Fi settings and dismisses it.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(splash).nextStartedActivity.action)
        assertTrue(!lost.isShowing)
    }
}
