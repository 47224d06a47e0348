/*
 * Plays voice calls from the portal page to the call screen and the call-record upload. callBob
 * has the page call bob as alice and opens the screen that results. The far end is played by
 * setting the active item's state and firing the kept SDK callback, and the outcome is read from
 * screen texts, toasts and the shared waiting-music player.
 */
package com.rensania.callclient

import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.juphoon.cloud.JCCall
import com.juphoon.cloud.JCCallItem
import com.rensania.callclient.logic.call.CallPhoneActivity
import com.rensania.callclient.utils.MediaUtils
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.TimeUnit

/** J5: a voice call that the page starts, the call screen and the call record. */
class CallTest : AppTest() {

    @Before
    fun waitingMusicIsPlayable() {
        // Gives every data source a 3000 ms duration, so that creating the waiting-music player
        // prepares under Robolectric instead of failing.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(3000, 0) }
    }

    /** The page calls bob as alice; gives the call screen that opens. */
    private fun callBob(): CallPhoneActivity {
        val portal = openPortal()
        // Callee first, caller second, as the record body below shows with userName alice.
        bridge(portal).call("bob", "alice")
        idleUntil("call screen started") { shadowOf(portal).peekNextStartedActivity() != null }
        return openStarted(portal) as CallPhoneActivity
    }

    /**
     * Reads MyVM's private mCall on each use, so it follows whichever JCCall the view model holds
     * at that moment.
     */
    private val call get() = field<JCCall>(app.viewModel, "mCall")
    private fun CallPhoneActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Null whenever no waiting music plays, since stopping clears the field.
     */
    private val music get() = MediaUtils.getInstance().mediaPlayer

    @Test
    fun callRingsIsAnsweredCountsAndHangsUp() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "kiosk-7")
        MockWebServer().use { api ->
            api.enqueue(MockResponse().setBody("{}"))
            // takeRequest below only gets the record if the app's upload reaches this port.
            api.start(18765)
            val screen = callBob()
            val item = call.activeCallItem
            assertEquals("bob", item.userId)
            // Waits up to ten seconds; a missing request fails the test at the !! operator.
            val record = api.takeRequest(10, TimeUnit.SECONDS)!!
            assertEquals("POST", record.method)
            // The exact JSON pins the field names and their order: androidId comes from the secure
            // setting and userName is the caller.
            assertEquals("""{"androidId":"kiosk-7","userName":"alice"}""", record.body.readUtf8())

            idleUntil("ringing shown") { screen.text(R.id.callState) == "正在响铃" }
            assertTrue(music!!.isPlaying)
            idleUntil("calling GIF shown") { screen.findViewById<ImageView>(R.id.callGif).drawable is GifDrawable }
            // Back is ignored while the call rings, so the screen must not finish.
            screen.onBackPressed()
            assertFalse(screen.isFinishing)

            // Answering is played as the SDK would report it: the item moves to STATE_TALKING and
            // an update is fired.
            item.state = JCCallItem.STATE_TALKING
            call.callback.onCallItemUpdate(item, JCCallItem.ChangeParam())
            idleUntil("talking shown") { screen.text(R.id.callState) == "正在通话" }
            assertNull(music)
            // The timer shows 00:00 first, and the looper time that idleUntil advances lets it
            // tick to 00:01.
            idleUntil("00:00") { screen.text(R.id.callTime) == "00:00" }
            idleUntil("00:01") { screen.text(R.id.callTime) == "00:01" }

            // Hang-up goes through term, which turns a talking item into STATE_OK and reports its
            // removal; the screen then toasts 结束通话 and finishes.
            screen.findViewById<View>(R.id.hangUp).performClick()
            idleUntil("call ended") { lastToast() == "结束通话" }
            assertTrue(screen.isFinishing)
            assertNull(call.activeCallItem)
        }
    }

    @Test
    fun declinedUnansweredAndDroppedCallsCloseTheCallScreen() {
        // Each end state is paired with its toast; STATE_PENDING, the state a new item has, is
        // removed unanswered and expects the generic ending text.
        for ((end, told) in listOf(JCCallItem.STATE_REFUSED to "对方不方便接听", JCCallItem.STATE_NO_ANSWER to "对方无应答",
                JCCallItem.STATE_PENDING to "结束通话")) {
            val screen = callBob()
            val item = call.activeCallItem
            // The end is played only once ringing has begun.
            idleUntil("ringing") { music != null }
            item.state = end
            // Removal is reported directly rather than through term, so the item keeps the state
            // set just above.
            call.callback.onCallItemRemove(item, 0, "")
            idleUntil(told) { lastToast() == told }
            assertNull(music)
            assertTrue(screen.isFinishing)
        }
    }
}
