/*
 * Shows help content in a WebView below a toolbar whose navigation icon goes back. HTTPS links
 * stay inside the WebView, any other link is handed to an external app, and the progress bar is
 * hidden once a page finishes loading.
 */
package com.obrira.android.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import com.obrira.android.R
import com.obrira.android.base.BaseActivity

import kotlinx.android.synthetic.main.fragment_help.*

class HelpActivity : BaseActivity() {
    override fun injectView() {

    }

    override fun showEmptyView(msg: String) {
    }

    override fun addComponent() {
        setUpToolbar()
    }

    private fun setUpToolbar() {
        /**Setting toolbar*/
        toolbarTitle.text = resources.getString(R.string.forgot_password)
        toolbar.setNavigationIcon(R.drawable.back)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        activity_main_redtv.visibility = View.GONE

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_help)
        addComponent()
        // Returning true for every URL means the WebView never follows a link by itself; this
        // method decides each one, and a null URL is simply dropped.
        webview!!.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url == null) return true
                // Only https links load here; http, mailto, tel and other schemes go to whichever
                // app handles ACTION_VIEW, and if none does, the tap is ignored.
                if (url.startsWith("https://", ignoreCase = true)) {
                    view?.loadUrl(url)
                } else {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: ActivityNotFoundException) {
                    }
                }
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The bar is looked up as nullable, so a layout without it just skips the hiding.
                val progressBar = findViewById(R.id.progressBar) as ProgressBar?
                progressBar?.visibility = View.GONE
            }
        }


        webview.settings.loadsImagesAutomatically = true
        webview.settings.javaScriptEnabled = true
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
        // The address comes from the system property clinic.help.url when it is set, otherwise
        // from the built-in default page.
        webview.loadUrl(System.getProperty("clinic.help.url", "https://clinic.example/accreditation.html"))
    }

}
