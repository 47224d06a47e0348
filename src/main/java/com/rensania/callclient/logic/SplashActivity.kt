/*
 * Splash screen that fades in a welcome image, asks for the permissions the call client needs, and
 * opens the web portal once they are granted and the network is reachable. Control runs from the
 * animation's end callback into applyPermissions, then through PermissionX's request callback into
 * an asynchronous network check. That check's result either starts CommonWebActivity or shows the
 * network error dialog inherited from BaseActivity.
 */
package com.rensania.callclient.logic

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_NETWORK_STATE
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.blankj.utilcode.util.NetworkUtils
import com.bumptech.glide.Glide
import com.rensania.callclient.R
import com.rensania.callclient.base.BaseActivity
import com.rensania.callclient.logic.web.CommonWebActivity
import com.permissionx.guolindev.PermissionX

class SplashActivity : BaseActivity() {

    private lateinit var imageView: ImageView
    private lateinit var animation: Animation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        imageView = findViewById(R.id.imageView)
        Glide.with(this)
            .load(R.mipmap.welcome_vertical)
            .into(imageView)

        animation = AnimationUtils.loadAnimation(this, R.anim.alpha)
        // Keeps the image at the animation's final state instead of snapping back when the
        // animation ends.
        animation.fillAfter = true
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationRepeat(animation: Animation?) {}

            // The permission request waits until the fade has finished.
            override fun onAnimationEnd(animation: Animation?) {
                applyPermissions()
            }
        })

    }

    override fun onResume() {
        super.onResume()
        // The animation is attached here rather than in onCreate, so it is set on the image again
        // each time the activity resumes.
        imageView.animation = animation
    }

    private fun applyPermissions() {
        // Denied permissions first get a rationale dialog with accept and exit buttons, and ones
        // the user has blocked get a dialog pointing to the system settings; if any permission
        // stays denied, the request callback does nothing and the splash stays on screen.
        PermissionX.init(this)
            .permissions(
                RECORD_AUDIO,
                WRITE_EXTERNAL_STORAGE,
                READ_EXTERNAL_STORAGE,
                ACCESS_COARSE_LOCATION,
                ACCESS_NETWORK_STATE
            ).onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(
                    deniedList,
                    "此权限接听语音电话的必要权限，拒绝则无法使用",
                    "接受",
                    "退出"
                )
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(
                    deniedList,
                    "去往手机设置中心开启麦克风权限",
                    "好的",
                    "取消"
                )
            }
            .request { allGranted, _, _ ->
                if (allGranted) {
                    NetworkUtils.isAvailableAsync { isAvail ->
                        if (isAvail) {
                            CommonWebActivity.start(this, "https://portal.example/userapp/#/")
                        } else {
                            showNetworkErrorTips(this)
                        }
                    }
                }
            }
    }
}
