package com.rensania.callclient

import android.content.pm.PackageManager
import android.os.Looper
import android.view.animation.Transformation
import android.widget.ImageView
import com.rensania.callclient.logic.SplashActivity
import com.rensania.callclient.logic.web.CommonWebActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J1: the app's start, from the launcher to the portal. Also the README's start command. */
class AppStartTest : AppTest() {

    private fun say(step: String) = println("[app] $step")

    @Test
    fun launchOpensPortal() {
        val splash = open(SplashActivity::class.java)
        say("screen: ${splash.javaClass.simpleName}")
        val image = splash.findViewById<ImageView>(R.id.imageView)
        idleUntil("welcome image shown") { image.drawable != null }
        say("welcome image shown, fading in")
        val fade = image.animation
        fade.getTransformation(0, Transformation())
        fade.getTransformation(fade.duration, Transformation())
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(splash).lastRequestedPermission
        say("permission screen: ${shadowOf(splash).nextStartedActivity.action}, asks ${request.requestedPermissions.joinToString()}")
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        say("user allows all")
        idleUntil("portal started") { shadowOf(splash).peekNextStartedActivity() != null }
        val portal = openStarted(splash)
        val url = shadowOf(webView(portal)).lastLoadedUrl
        say("screen: ${portal.javaClass.simpleName}, web view shows $url")
        assertEquals(CommonWebActivity::class.java, portal.javaClass)
        assertEquals(PORTAL, url)
        ShadowDialog.getLatestDialog()?.let { say("dialog: $it") }
    }
}
