/*
 * Composes and sends one message, either new or as a reply, in a thread described by the launching
 * intent. onCreate reads parentId, title, messageTo, isReply and isThreadClose from the extras,
 * then addComponent shows the title and wires the send button. sendMessage checks the text, stamps
 * the current time and passes everything to the presenter. onSendMesssage then shows any returned
 * message and closes the screen.
 */
package com.obrira.android.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import com.obrira.android.R
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.SendMessageContract
import com.obrira.android.model.RelationData
import com.obrira.android.presenter.SendMessagePresenter

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class SendMessageActivity : BaseActivity(), SendMessageContract.SendMessageView {


    private var title=""
    var parentId : Int = 0
    var messageTo : Int  = 0
    private var relationArray : ArrayList<RelationData> ?= null
    private lateinit var presenter: SendMessagePresenter
    var isReply : Boolean=false
    var isThreadClose : Boolean=false
    override fun injectView() {
        presenter = SendMessagePresenter(this, mPref!!, gpHelper)
        presenter.attachView(this)
    }
    // Activity.getTitle() is final, so the message title has its own getter name
    fun getMessageTitle(): String {
        return title
    }


     /**
      * Takes a String, so it overloads Activity.setTitle(CharSequence) rather than replacing it.
      * It only changes the field, not the window title or the title_txt view that addComponent has
      * already filled.
      */
     fun setTitle(title: String) {
         this.title = title
     }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_message)
        parentId = intent.getIntExtra("parentId",0)
        // The title extra is required: without it the !! throws and the activity fails to start.
        title = intent.getStringExtra("title")!!
        messageTo = intent.getIntExtra("messageTo",0)
        isReply  = intent.getBooleanExtra("isReply",false)
        isThreadClose  = intent.getBooleanExtra("isThreadClose",false)
        Log.d("msgdebug", "reply1 : $isReply")
        addComponent()
    }

    private fun sendMessage(){
        // Text made only of whitespace is rejected, but the untrimmed text is what gets sent.
        if (findViewById<EditText>(R.id.message).text.toString().trim().isEmpty()) {
            showMessage(resources.getString(R.string.pleaseEnterMessage))
            return
        }
        // Uses a 12-hour clock with an AM/PM marker fixed to English, in the device time zone, so
        // 14:05 becomes 02:05 PM after the date part.
        val date =
            SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale("en"))
        val currentDate = date.format(Date())
        presenter.callSendMessage(findViewById<EditText>(R.id.message).text.toString(),parentId,messageTo,title,currentDate ,isReply,isThreadClose)
    }

    override fun onSendMesssage(message: String?) {
        if (message != null) {
            showToast(message)
        }
        // Closes the screen on every callback, whether or not there is a message to show.
        finish()
    }

    override fun addComponent() {
        setUpToolbar()
        findViewById<TextView>(R.id.title_txt).text =title
        findViewById<Button>(R.id.btn_send_msg).setOnClickListener {
            sendMessage()
        }
    }

    private fun setUpToolbar(){
        findViewById<AppCompatTextView>(R.id.toolbarTitle).text = resources.getString(R.string.forgot_password)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<AppCompatImageView>(R.id.activity_main_redtv).visibility = View.GONE
    }
}
