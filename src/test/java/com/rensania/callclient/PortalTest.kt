/*
 * Checks the portal screen: the URL it loads, what its page bridge returns and does, and its back
 * key against the web view's history. It also checks the calling-cloud sign-in that opening the
 * portal starts, including a new sign-in after recreation and sign-out through the bridge.
 */
package com.rensania.callclient

import android.content.Intent
import android.provider.Settings
import android.view.KeyEvent
import android.view.ViewGroup
import com.juphoon.cloud.JCClient
import com.rensania.callclient.logic.SplashActivity
import com.rensania.callclient.logic.web.CommonWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** J3, the portal and its page bridge, and J4, the sign-in that opening it starts. */
class PortalTest : AppTest() {

    @Test
    fun bridgeGivesDeviceIdAndClosesEveryScreen() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "kiosk-7")
        val splash = open(SplashActivity::class.java)
        val portal = openPortal()
        assertEquals(PORTAL, shadowOf(webView(portal)).lastLoadedUrl)
        // The bridge returns ANDROID_ID, set to kiosk-7 above.
        assertEquals("kiosk-7", bridge(portal).getDeviceID())
        bridge(portal).startNetwork()
        // One bridge call finishes both the splash and the portal.
        assertTrue(splash.isFinishing && portal.isFinishing)
    }

    @Test
    fun backKeyGoesBackInThePageThenLeavesAndBlanksTheWebView() {
        // Built outside open, so that the test closes the controller itself and can inspect the
        // web view after destruction.
        val controller = Robolectric.buildActivity(CommonWebActivity::class.java,
            Intent(app, CommonWebActivity::class.java).putExtra("url", PORTAL)).setup()
        val portal = controller.get()
        val webView = webView(portal)
        // the user followed a link in the page
        shadowOf(webView).pushEntryToHistory(PORTAL)
        // With orders as the current page, there is exactly one step to go back.
        shadowOf(webView).pushEntryToHistory("${PORTAL}orders")
        fun back() {
            portal.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            portal.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        }
        back()
        assertEquals(PORTAL, webView.url)
        assertFalse(portal.isFinishing)
        // With no history left, back finishes the screen.
        back()
        assertTrue(portal.isFinishing)
        controller.close()
        // Destruction loads about:blank and removes the web view from its container, leaving zero
        // children.
        assertEquals("about:blank", shadowOf(webView).lastLoadedUrl)
        assertEquals(0, portal.findViewById<ViewGroup>(R.id.agentWeb).childCount)
    }

    @Test
    fun openingThePortalSignsInAndTheBridgeSignsOut() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "kiosk-7")
        openPortal()
        val first = field<JCClient>(app.viewModel, "mClient")
        assertEquals(JCClient.STATE_LOGINED, first.state)
        // A failed login with this reason code must lead to the 账号密码错误 toast.
        first.callback.onLogin(false, 8)
        idleUntil("wrong password told") { lastToast() == "账号密码错误" }
        // turning the screen opens the portal anew: the first client is destroyed, a new one signs in
        val portal = opened.last().recreate().get()
        val client = field<JCClient>(app.viewModel, "mClient")
        // The first client is back to idle, and the new one is signed in with the device id as its
        // user id.
        assertEquals(JCClient.STATE_IDLE, first.state)
        assertEquals(JCClient.STATE_LOGINED, client.state)
        assertEquals("kiosk-7", client.userId)
        // Logout through the bridge returns the client to idle and is announced by a toast.
        bridge(portal).logout()
        assertEquals(JCClient.STATE_IDLE, client.state)
        idleUntil("sign-out told") { lastToast() == "用户已登出" }
    }
}
