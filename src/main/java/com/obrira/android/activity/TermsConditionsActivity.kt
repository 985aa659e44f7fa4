/*
 * Shows the terms and conditions page in a WebView under a toolbar. onCreate sets the layout and
 * the toolbar, then installs a WebViewClient that sends tapped links out to other apps and hides
 * the progress bar when a page finishes. onResume clears the cache and loads the page each time
 * the screen comes back to the front. Both language branches read the address from the
 * clinic.terms.url system property, with a fixed fallback when it is unset.
 */
package com.obrira.android.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import com.obrira.android.R
import com.obrira.android.base.BaseActivity

import kotlinx.android.synthetic.main.fragment_terms_condition.*

import kotlin.text.startsWith

class TermsConditionsActivity : BaseActivity() {


    /**
     * Needs setContentView to have run first so that these ids resolve to views.
     */
    private fun setUpToolbar() {
        findViewById<AppCompatTextView>(R.id.toolbarTitle).text = resources.getString(R.string.forgot_password)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<AppCompatImageView>(R.id.activity_main_redtv).visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_terms_condition)
        addComponent()
        // Returning true from shouldOverrideUrlLoading stops the WebView from loading the link
        // itself, so a tapped link opens in whatever app handles ACTION_VIEW for it, such as a
        // browser for web links or the dialer for tel: links.
        webview!!.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url?.startsWith("mailto:")!! != true && url?.startsWith("tel:")!! != true) {
                    if (url == null) {
                        return false
                    }
                    url?.let {
                        view?.context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }
                    return true
                } else {
                    // mailto: and tel: links are started from the activity, while other links use
                    // the WebView's context.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    return true
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The ?. does nothing if no view with this id is found in the layout.
                findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            }
        }
        webview.settings.loadsImagesAutomatically = true
        webview.settings.javaScriptEnabled = true
        webview.scrollBarStyle = WebView.SCROLLBARS_INSIDE_OVERLAY
    }

    override fun showEmptyView(msg: String) {

    }

    override fun onResume() {
        super.onResume()
        setScreenAnalytics("TermsConditionsScreen")
        val configuration = getCurrentLanguage()
        if (configuration.language == "en") {
            Log.d("devlog", "Englsih")
            // clearCache(true) also drops cached files on disk, so every resume fetches the page
            // fresh.
            findViewById<WebView>(R.id.webview).clearCache(true)

            findViewById<WebView>(R.id.webview).loadUrl(System.getProperty("clinic.terms.url", "https://gp-portal.example/mobile/terms.html"))
        } else {
            Log.d("devlog", "urdu")
            findViewById<WebView>(R.id.webview).clearCache(true)

            findViewById<WebView>(R.id.webview).loadUrl(System.getProperty("clinic.terms.url", "https://gp-portal.example/mobile/terms.html"))
        }
    }


    override fun addComponent() {

        setUpToolbar()
    }

    override fun injectView() {
    }
}
