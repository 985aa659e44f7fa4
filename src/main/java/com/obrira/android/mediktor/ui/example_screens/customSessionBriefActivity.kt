/*
 * Single-activity screen for the session brief. onCreate hands off to initView, which sets the
 * layout, wires the cancel icon back to HomeActivity, and then navigates to the
 * SessionBriefFragment class returned by MediktorApp's getExtendedClass.
 */
package com.obrira.android.mediktor.ui.example_screens

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.obrira.android.R
import com.obrira.android.home.HomeActivity
import com.zenrolia.mediktor.mediktorui.MediktorApp
import com.zenrolia.mediktor.mediktorui.fragment.SessionBriefFragment
import com.zenrolia.mediktor.mediktorui.generic.GenericSingleActivity

class customSessionBriefActivity : GenericSingleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView(savedInstanceState)
    }

    protected fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.custom_session_breif_activity)
        val cancel=findViewById<ImageView>(R.id.cancel)
        // The layout must contain R.id.cancel; a null result from findViewById throws here.
        cancel!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@customSessionBriefActivity, HomeActivity::class.java)
                // CLEAR_TASK together with NEW_TASK empties the task first, so Back from
                // HomeActivity does not return to this screen.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

                startActivity(intent)
            }
        })
        navigateTo(
            MediktorApp.getInstance().getExtendedClass(
                SessionBriefFragment::class.java
            ), false
        )
    }


}
