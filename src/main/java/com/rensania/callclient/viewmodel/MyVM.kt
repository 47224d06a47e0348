/*
 * Drives audio calls through the Juphoon cloud SDK and exposes call state and elapsed time as
 * LiveData. initSDK tears down any earlier SDK objects, creates the client, media device and call
 * in that order, and logs in only when the new client is idle. Callbacks from the call object then
 * drive the flow: a pending item posts a ringing state and starts the waiting music, the talking
 * state stops the music and starts a one-second timer, and removal resets the time and closes
 * CallPhoneActivity. The SDK objects, isTalking and the disposables are shared by these callbacks,
 * and onCleared disposes the streams before destroying the SDK.
 */
package com.rensania.callclient.viewmodel

import android.app.Application
import android.media.MediaPlayer
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.VibrateUtils
import com.rensania.callclient.logic.call.CallPhoneActivity
import com.rensania.callclient.utils.CallEvent
import com.rensania.callclient.utils.DeviceBean
import com.rensania.callclient.utils.MediaUtils
import com.rensania.callclient.utils.NetworkUtils
import com.rensania.callclient.utils.ServiceApi
import com.juphoon.cloud.JCCall
import com.juphoon.cloud.JCCallCallback
import com.juphoon.cloud.JCCallItem
import com.juphoon.cloud.JCClient
import com.juphoon.cloud.JCClientCallback
import com.juphoon.cloud.JCMediaDevice
import com.juphoon.cloud.JCMediaDeviceCallback
import com.juphoon.cloud.JCMediaDeviceVideoCanvas

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class MyVM(mApplication: Application) : AndroidViewModel(mApplication) {

    private val TAG = "juphoon"

    /**
     * Assigned only in initJuphoonSDK; hungUP, performAudioCallAction and logout read them
     * directly, so calling those before initSDK throws UninitializedPropertyAccessException.
     */
    private lateinit var mClient: JCClient
    private lateinit var mCall: JCCall
    private lateinit var mMediaDevice: JCMediaDevice


    /**
     * Backing LiveData; the public getters below return these same mutable instances, so observers
     * can also write to them.
     */
    private val _callTime = MutableLiveData<String>()
    private val _callState = MutableLiveData<String>()
    private val _updateCallTime = MutableLiveData<Boolean>(false)

    private var mediaPlayer: MediaPlayer? = null

    private var timeDisposable: Disposable? = null
    private var easeRegisterDisposable: Disposable? = null
    private var uploadCallRecordInfoDisposable: Disposable? = null
    private var mediaPlayerDisposable:Disposable?=null

    val callTimeLD: MutableLiveData<String> get() = _callTime
    val callStateLiveData: MutableLiveData<String> get() = _callState
    val updateCallTime: MutableLiveData<Boolean> get() = _updateCallTime

    private var isTalking = false

    /**
     * Login uses the device's Android ID as the account name; nothing is sent when the newly
     * created client is not idle.
     */
    fun initSDK() {
        if (initJuphoonSDK()) {
            mClient.login(DeviceUtils.getAndroidID(), "123456", null)
        }
    }

    private fun initJuphoonSDK(): Boolean {
        // Runs first so that a repeated initSDK does not leave an older client, media device or
        // call alive next to the new ones.
        destroyJuphoonSDK()
        val clientCallback: JCClientCallback = object : JCClientCallback {
            override fun onLogin(result: Boolean, reason: Int) {
                // Only reason code 8 produces a toast; every other login result is ignored in this
                // callback.
                if (reason == 8) {
                    ToastUtils.showShort("账号密码错误")
                }
            }

            override fun onLogout(i: Int) {

            }

            // Only STATE_IDLE is shown to the user; the other states are just logged.
            override fun onClientStateChange(state: Int, i1: Int) {
                when (state) {
                    JCClient.STATE_IDLE -> {
                        ToastUtils.showShort("用户已登出")
                    }
                    JCClient.STATE_LOGINING -> {
                        Log.d(TAG, "onClientStateChange: 正在登录")
                    }
                    JCClient.STATE_LOGINED -> {
                        Log.d(TAG, "onClientStateChange: 登录成功")
                    }
                    JCClient.STATE_LOGOUTING -> {
                        Log.d(TAG, "onClientStateChange: 登出中")
                    }
                }
            }

            override fun onOnlineMessageReceive(s: String?, s1: String?) {

                //接收IM
            }

            override fun onOnlineMessageSendResult(i: Int, b: Boolean) {
                //IM发送结果
            }
        }

        // The client must exist first: the media device is created from it, and the call from
        // both.
        mClient = JCClient.create(getApplication<Application>(), "YOUR_JUPHOON_APP_KEY", clientCallback, null)

        mMediaDevice = JCMediaDevice.create(mClient, object : JCMediaDeviceCallback {


            override fun outputVolume(s: String?, i: Int, i1: Int, i2: Int, i3: Int) {
            }

            override fun inputVolume(s: String?, i: Int, i1: Int, i2: Int, i3: Int) {
            }

            override fun onNeedKeyFrame() {
            }

            override fun onRenderStart(jcMediaDeviceVideoCanvas: JCMediaDeviceVideoCanvas) {
            }

            override fun onRenderReceived(jcMediaDeviceVideoCanvas: JCMediaDeviceVideoCanvas) {
            }

            override fun onVideoError(jcMediaDeviceVideoCanvas: JCMediaDeviceVideoCanvas?) {
            }

            override fun onAudioOutputTypeChange(i: Int) {
            }

            override fun onCameraUpdate() {
            }
        })

        mCall = JCCall.create(mClient, mMediaDevice, object : JCCallCallback {

            override fun onCallItemAdd(jcCallItem: JCCallItem) {
                // Only STATE_PENDING marks the call as ringing and starts the waiting music.
                if (jcCallItem.state == JCCallItem.STATE_PENDING) {
                    callStateLiveData.postValue("正在响铃")
                    playCallWaitingMusic() //播放等待音乐
                }
            }

            override fun onCallItemRemove(jcCallItem: JCCallItem, i: Int, s: String) {
                isTalking = false
                // Resets the displayed duration for every end state, before the state-specific
                // cleanup below.
                callTimeLD.value = "00:00"
                when (jcCallItem.state) {
                    // STATE_OK stops only the timer, because the waiting music was already stopped
                    // when the call reached STATE_TALKING. STATE_CANCEL, STATE_REFUSED and
                    // STATE_NO_ANSWER stop the music instead. Any other state (an error, or a call
                    // dropped while ringing or talking) stops both.
                    JCCallItem.STATE_OK -> {
                        ToastUtils.showShort("结束通话")
                        timeDisposable?.dispose()
                        closeCallPhonePage()
                    }

                    JCCallItem.STATE_CANCEL -> {
                        ToastUtils.showShort("结束通话")
                        stopCallWaitingMusic()
                        closeCallPhonePage()
                    }
                    JCCallItem.STATE_REFUSED -> {
                        ToastUtils.showShort("对方不方便接听")
                        stopCallWaitingMusic()
                        closeCallPhonePage()
                    }
                    JCCallItem.STATE_NO_ANSWER -> {
                        ToastUtils.showShort("对方无应答")
                        stopCallWaitingMusic()
                        closeCallPhonePage()
                    }
                    else -> {
                        ToastUtils.showShort("结束通话")
                        timeDisposable?.dispose()
                        stopCallWaitingMusic()
                        closeCallPhonePage()
                    }
                }
            }

            override fun onCallItemUpdate(jcCallItem: JCCallItem, changeParam: JCCallItem.ChangeParam) {
                if (jcCallItem.state == JCCallItem.STATE_TALKING) {
                    // Repeated updates while still STATE_TALKING would otherwise vibrate again and
                    // start a second timer. The flag is cleared in onCallItemRemove.
                    if (isTalking) return
                    isTalking = true
                    stopCallWaitingMusic()
                    VibrateUtils.vibrate(50)
                    callStateLiveData.postValue("正在通话")

                    callTiming()
                }
            }

            override fun onMissedCallItem(jcCallItem: JCCallItem) {

            }

            override fun onDtmfReceived(jcCallItem: JCCallItem?, i: Int) {

            }

            override fun onMessageReceive(s: String, s1: String, jcCallItem: JCCallItem) {

            }
        })

        // True only when the freshly created client reports STATE_IDLE; initSDK logs in only in
        // that case.
        return mClient.state == JCClient.STATE_IDLE
    }

    /**
     * Emits tick 0 at once and one tick per second after it, each turned into an mm:ss string and
     * written to callTimeLD on the main thread; it runs until onCallItemRemove or onCleared
     * disposes timeDisposable.
     */
    private fun callTiming() {
        timeDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    val min = it / 60
                    // Pads single digits only: tick 75 gives min 1 -> "01" and sec 15 -> "15", so
                    // "01:15"; from tick 6000 the minutes show three digits, "100:00".
                    val minText = if (min.toString().length == 1) "0$min" else "$min"

                    val sec = it % 60
                    val secText = if (sec.toString().length == 1) "0$sec" else "$sec"
                    "$minText:$secText"
                }
                .subscribe {
                    Log.d("callTiming", "callTiming:$it ")
                    callTimeLD.value = it
                }
    }

    fun hungUP() {
        // Ends the current call item with reason 0; the timer, music and page cleanup happen in
        // onCallItemRemove, not here.
        mCall.term(mCall.activeCallItem, 0, null)
    }

    private fun closeCallPhonePage() {
        // Finishes the call screen by its class; each branch of onCallItemRemove ends with this.
        ActivityUtils.finishActivity(CallPhoneActivity::class.java)
    }

    fun performAudioCallAction(callEvent: CallEvent?) {
        // If mCall.call throws, the upload below is skipped and the exception is only printed; a
        // null callEvent passes null for both the callee and the user name.
        try {
            mCall.call(callEvent?.answerName, false, null)
            uploadCallRecordInfo(callEvent?.userName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun uploadCallRecordInfo(userName: String?) {
        // Records the call on the server with the device ID and user name on an IO thread; both
        // outcomes are only logged, and errors go to the second handler instead of RxJava's global
        // error handler.
        uploadCallRecordInfoDisposable = NetworkUtils.create(ServiceApi::class.java)
                .addCallRecord(DeviceBean(DeviceUtils.getAndroidID(), userName))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.d("network123", "onResponse: ${it?.toString()}")
                }, {
                    Log.d("network123", "onError: ${it?.toString()}")
                })
    }

    override fun onCleared() {
        super.onCleared()
        // Streams are disposed first so that no timer tick or upload result runs after the view
        // model is cleared.
        easeRegisterDisposable?.dispose()
        uploadCallRecordInfoDisposable?.dispose()
        timeDisposable?.dispose()
        mediaPlayerDisposable?.dispose()
        destroyJuphoonSDK()
    }

    /**
     * Destroys the call, media device and client of an earlier initJuphoonSDK, and stops the
     * waiting music that a ringing call left playing.
     */
    private fun destroyJuphoonSDK() {
        if (!::mClient.isInitialized) return
        stopCallWaitingMusic()
        JCCall.destroy()
        JCMediaDevice.destroy()
        JCClient.destroy()
    }

    private fun playCallWaitingMusic(){
        // Schedules playback onto the main thread whatever thread calls this; the emitted empty
        // value itself is unused.
        mediaPlayerDisposable=Observable.just("")
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{
                MediaUtils.getInstance().playCallWaitingMusic(getApplication())
            }
    }

    private fun stopCallWaitingMusic(){
        MediaUtils.getInstance().stopCallWaitingMusic()
    }

    fun logout(){
        // Requires initSDK to have run; the SDK objects stay alive until onCleared or the next
        // initSDK.
        mClient.logout()
    }
}
