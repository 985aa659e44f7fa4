/*
 * Shows the video call rating layout and nothing more; injectView and addComponent, the hooks
 * BaseActivity requires, are left empty.
 */
package com.obrira.android.activity

import android.os.Bundle
import android.os.Handler

import com.obrira.android.R
import com.obrira.android.base.BaseActivity

class VideoCallFeedbackActivity : BaseActivity() {

    private var myHandler: Handler? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_video_call_rating)
    }

    override fun injectView() {
    }

    override fun addComponent() {
    }


    companion object {
        private val SPLASH_TIME_OUT = 3000
    }



}
