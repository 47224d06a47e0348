/*
 * Full-screen call activity that starts an audio call from a CallEvent passed in its intent.
 * Callers go through start, which stores the event as a parcelable extra. onCreate then binds the
 * layout to the view model held by the application object and hands the event to that view model.
 */
package com.rensania.callclient.logic.call

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.databinding.BindingAdapter
import androidx.databinding.DataBindingUtil
import com.bumptech.glide.Glide
import com.rensania.callclient.MyApp
import com.rensania.callclient.R
import com.rensania.callclient.base.BaseActivity
import com.rensania.callclient.databinding.ActivityCallPhoneBinding
import com.rensania.callclient.utils.CallEvent

class CallPhoneActivity : BaseActivity() {

    private lateinit var mBinding: ActivityCallPhoneBinding

    companion object {
        private const val CALL_REFERENCE = "callReference"

        /**
         * Lets a layout bind an Int drawable resource to an ImageView and have Glide play it as an
         * animated GIF.
         */
        @BindingAdapter("android:loadGif")
        @JvmStatic
        fun loadGif(imageView: ImageView, resID: Int) {
            Glide.with(imageView).asGif().load(resID).into(imageView)
        }


        @JvmStatic
        fun start(context: Context, callEvent: CallEvent) {
            val intent = Intent(context, CallPhoneActivity::class.java)
                .putExtra(CALL_REFERENCE, callEvent)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView( this, R.layout.activity_call_phone)
        // The view model is taken from MyApp rather than created for this activity, so it is not
        // tied to this activity's lifecycle.
        val viewModel = (application as MyApp).viewModel
        mBinding.viewModel = viewModel
        mBinding.lifecycleOwner = this
        // data-binding variable id 1 receives the calling gif resource
        mBinding.setVariable(1, R.mipmap.ic_calling)
        // This is null if the activity was started without the extra, that is, not through start.
        val callEvent = intent.getParcelableExtra<CallEvent>(CALL_REFERENCE)
        viewModel.performAudioCallAction(callEvent)
    }

    /**
     * Because super is not called, the back key never closes this screen.
     */
    override fun onBackPressed() {

    }
}
