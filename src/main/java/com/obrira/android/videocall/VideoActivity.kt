package com.obrira.android.videocall

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.VideoTimeContract
import com.obrira.android.home.HomeActivity
import com.obrira.android.presenter.VideoTimePresenter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The video consultation with a GP (extras "token", "roomId" = appointment id, "gpname").
 * The video SDK that would join the room with the token is not part of this build, so this is a
 * plain screen: it records the call's start and end times for the appointment and, on hanging
 * up, returns home asking for feedback.
 */
class VideoActivity : BaseActivity(), VideoTimeContract.VideoTimeView {

    lateinit var presenter: VideoTimePresenter
    private var roomId = ""
    private var ending = false

    override fun injectView() {
        presenter = VideoTimePresenter(this, mPref, gpHelper)
        presenter.attachView(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        roomId = intent.getStringExtra("roomId") ?: ""
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.gravity = Gravity.CENTER
        val name = TextView(this)
        name.text = intent.getStringExtra("gpname")
        name.gravity = Gravity.CENTER
        root.addView(name, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val hangUp = Button(this)
        hangUp.text = "End call"
        hangUp.setOnClickListener { endCall() }
        root.addView(hangUp, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        setContentView(root)
        addComponent()
    }

    override fun addComponent() {
        presenter.callVideoStartTime(roomId, now())
    }

    private fun endCall() {
        ending = true
        presenter.callVideoEndTime(roomId, now())
    }

    private fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Date())

    override fun onVideoTime(message: String?) {
        if (ending) {
            val intent = Intent(this, HomeActivity::class.java)
            intent.putExtra("video_feedback", 1)
            intent.putExtra("appointmentId", roomId)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        hideProgress()
        presenter.detachView()
    }
}
