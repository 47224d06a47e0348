/*
 * Plays the looping call-waiting sound through one MediaPlayer held by a process-wide singleton.
 * Starting first stops and releases any earlier player, so this instance holds at most one, and
 * stopping leaves the field null.
 */
package com.rensania.callclient.utils

import android.content.Context
import android.media.MediaPlayer
import com.rensania.callclient.R

/**
 * 通话等待音乐：循环播放，接通 或 结束 时停止
 */
class MediaUtils private constructor() {

    internal var mediaPlayer: MediaPlayer? = null

    fun playCallWaitingMusic(context: Context) {
        stopCallWaitingMusic()
        // MediaPlayer.create gives null when the resource can't be prepared; the field then stays
        // null and nothing plays.
        mediaPlayer = MediaPlayer.create(context, R.raw.call_waiting)?.apply {
            isLooping = true
            start()
        }
    }

    fun stopCallWaitingMusic() {
        mediaPlayer?.run {
            stop()
            release()
        }
        mediaPlayer = null
    }

    companion object {
        private val instance = MediaUtils()

        @JvmStatic
        fun getInstance(): MediaUtils {
            return instance
        }
    }
}
