/*
 * Shows the privacy policy page in a WebView. onCreate installs a WebViewClient that sends every
 * tapped link out through an ACTION_VIEW intent and hides the progress bar once a page finishes.
 * onResume records the screen for analytics, clears the WebView cache and loads the policy page
 * again, so it is fetched afresh on each resume.
 */
package com.obrira.android.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import com.obrira.android.R
import com.obrira.android.base.BaseActivity

import kotlinx.android.synthetic.main.fragment_privacy.*

class PrivacyActivity : BaseActivity(){

    // This screen has no presenter, so there is nothing to inject.
    override fun injectView() {
    }

    override fun addComponent() {
        setUpToolbar()
    }

    private fun setUpToolbar() {
        toolbarTitle .text = resources.getString(R.string.forgot_password)
        toolbar.setNavigationIcon(R.drawable.back)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        activity_main_redtv.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_privacy)
        addComponent()

        // Returning true from shouldOverrideUrlLoading stops the WebView from loading the URL
        // itself. Since every non-null URL is handed off, links tapped in the page never open
        // inside this view; only the loadUrl calls in onResume load content here.
        webview!!.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // mailto: and tel: links open in whatever app handles them through an ACTION_VIEW
                // intent started from this activity.
                if (url?.startsWith("mailto:")!! || url?.startsWith("tel:")!!) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                    return true
                }
                if (url != null) {
                    // Any other link is also opened externally, but through the WebView's context
                    // instead.
                    view?.context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    return true
                }
                return false
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Hides the spinner after each page load completes.
                progressBar?.visibility = View.GONE
            }
        }

        webview.settings.loadsImagesAutomatically = true
        // JavaScript is enabled so script-driven parts of the policy page run.
        webview.settings.javaScriptEnabled = true
        webview.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY

    }

    // Overridden with an empty body, so showEmptyView calls on this screen have no effect.
    override fun showEmptyView(msg: String) {
    }

    override fun onResume() {
        super.onResume()


        setScreenAnalytics("PrivacyPolicyScreen")



        Log.d("langdebug", currentLanguage.language)
        // Both language branches clear the cache and load the address from the clinic.privacy.url
        // system property, falling back to a built-in default when it is unset.
        if(currentLanguage.language == "en"){
            Log.d("langdebug","english")
            webview.clearCache(true)
            webview.loadUrl(System.getProperty("clinic.privacy.url", "https://clinic-app.example/mobile/privacy.html"))
        }else{
            Log.d("langdebug","arabic")
            webview.clearCache(true)
            webview.loadUrl(System.getProperty("clinic.privacy.url", "https://clinic-app.example/mobile/privacy.html"))
        }

    }
}
