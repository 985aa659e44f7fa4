/*
 * Opens a web page passed in the intent's url extra inside a WebView. onCreate sets up the toolbar
 * and installs a WebViewClient that hands every tapped link to an outside app and hides the
 * progress bar once loading ends. It then turns off file access, clears the cache and loads the
 * extra only if isWebUrl accepts it. Any other value leaves the WebView empty.
 */
package com.obrira.android.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import com.obrira.android.R
import com.obrira.android.base.BaseActivity

import kotlinx.android.synthetic.main.view_blog_activity.*

import kotlin.text.startsWith

class ViewBlogActivity : BaseActivity() {





    private fun setUpToolbar() {
        findViewById<AppCompatTextView>(R.id.toolbarTitle).text = resources.getString(R.string.forgot_password)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {     onBackPressed()}
        findViewById<AppCompatImageView>(R.id.activity_main_redtv).visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_blog_activity)
        addComponent()

        webview!!.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {


                // Returning true in both branches keeps the WebView from following the link; mail
                // and phone links start from the activity, others from the WebView's context.
                if (url?.startsWith("mailto:")!! == true || url?.startsWith("tel:")!! == true) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    return true
                } else {

                    if (url == null) {
                        return false
                    }

                    url?.let {
                        view?.context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }
                    return true


                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            }
        }
        webview.settings.loadsImagesAutomatically = true
        webview.settings.javaScriptEnabled = true
        webview.settings.allowFileAccess = false
        webview.scrollBarStyle = WebView.SCROLLBARS_INSIDE_OVERLAY



        findViewById<WebView>(R.id.webview).clearCache(true)

        val blogUrl = intent.getStringExtra("url")
        // Only http or https addresses get loaded, so an extra such as a file: or javascript: URL,
        // or no extra at all, shows nothing.
        if (isWebUrl(blogUrl)) {
            findViewById<WebView>(R.id.webview).loadUrl(blogUrl!!)
        }

    }

    override fun showEmptyView(msg: String) {

    }

    /**
     * Uri.parse gives a null scheme for relative text, so a value like "blog/post" returns false,
     * as does null, while a value starting "HTTPS:" passes because the compare ignores case.
     */
    private fun isWebUrl(url: String?): Boolean {
        val scheme = url?.let { Uri.parse(it).scheme } ?: return false
        return scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true)
    }


    override fun addComponent() {

        setUpToolbar()
    }

    override fun injectView() {
    }
}
