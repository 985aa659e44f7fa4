/*
 * Hosts a web-based chat bot in a WebView, with a tooltip on the toolbar's help icon that can be
 * toggled. onCreate sets up the toolbar first, which also looks up helpIcon. addComponent then
 * clears cookies and loads the bot URL with the user's email as a query parameter. mToolTipView
 * records whether a tooltip is showing: a click on the help area shows or removes it, and a click
 * on the tooltip itself clears the reference.
 */
package com.obrira.android.activity

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.obrira.android.R
import com.obrira.android.base.BaseActivity
import com.obrira.android.webservice.ApiClient
import com.nhaarman.supertooltips.ToolTip
import com.nhaarman.supertooltips.ToolTipView
import kotlinx.android.synthetic.main.activity_mia.*

class MiaActivity : BaseActivity(),


    ToolTipView.OnToolTipViewClickedListener {



    // Dropping the reference makes the next help click create a tooltip instead of trying to
    // remove one.
    override fun onToolTipViewClicked(toolTipView: ToolTipView?) {
        mToolTipView = null

    }

    private val TAG = "MiaActivity"
    private var mToolTipView: ToolTipView? = null
    private lateinit var helpIcon: AppCompatImageView

    override fun injectView() {
    }

    override fun addComponent() {
        val stUn = "?un=" + Uri.encode(mPref.email, "@")

        // Start the chat bot without cookies left from earlier sessions
        CookieSyncManager.createInstance(this)
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookie()
        webview.loadUrl(ApiClient.BASE_URL_ChatBot + "MiA/ChatBot" + stUn)


    }

    private fun addToolTipView() {
        val toolTip = ToolTip()
            .withContentView(LayoutInflater.from(this).inflate(R.layout.tooltip_textview, null))
            .withColor(Color.BLACK)
            .withShadow()

        val ttv = toolTip.contentView.findViewById<View>(R.id.tooltip_text) as AppCompatTextView
        ttv.text = "Click 'Check your symptom/s' to get started"

        // This needs helpIcon, which setUpToolbar sets; the returned view is kept so the next help
        // click can remove it.
        mToolTipView = activity_main_tooltipRelativeLayout.showToolTipForView(toolTip, helpIcon)
        mToolTipView?.setOnToolTipViewClickedListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mia)

        setUpToolbar()
        addComponent()

    }


    private fun setUpToolbar() {
        toolbarTitle.text = getString(R.string.toolbar_MIA)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white)
        toolbar.setNavigationOnClickListener(View.OnClickListener { onBackPressed() })
        helpIcon =
            toolbar.findViewById<View>(R.id.activity_main_appAc_imgLoginHelp) as AppCompatImageView
        (toolbar.findViewById<View>(R.id.lin_help) as LinearLayout).setOnClickListener {
            // A null reference means no tooltip is showing, so the click adds one; otherwise it
            // removes the shown one and clears the reference.
            if (mToolTipView == null) {
                addToolTipView()
            } else {
                mToolTipView?.remove()
                mToolTipView = null
            }
        }
    }
}
