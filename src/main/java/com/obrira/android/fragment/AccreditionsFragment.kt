/*
 * Shows a web page in a WebView with JavaScript and automatic image loading on, and hides a
 * progress bar when a page finishes. Links are not loaded in place: mailto, tel and any other
 * non-null URL are handed to an ACTION_VIEW intent, so only the first page loads inside the
 * WebView.
 */
package com.obrira.android.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import com.obrira.android.R
import com.obrira.android.base.BaseFragment

class AccreditionsFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun injectView() {

    }

    override fun showEmptyView(msg: String) {
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_accreditions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<WebView>(R.id.webview).setWebViewClient(object : WebViewClient() {

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                // mailto and tel links go to whatever app handles them, and returning true stops
                // the WebView from also trying to load them.
                return if (url?.startsWith("mailto:")!! || url?.startsWith("tel:")!!) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                    true
                } else {
                    if (url != null) {
                        // Any other link also leaves the WebView and goes to an external handler,
                        // started through the WebView's own context.
                        view?.context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        return true
                    }
                    return false
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The ProgressBar stays visible from layout inflation until the first page
                // finishes loading.
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            }


        })

        requireView().findViewById<WebView>(R.id.webview).settings.loadsImagesAutomatically = true
        requireView().findViewById<WebView>(R.id.webview).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webview).scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // The settings above are applied before this call so they take effect for the first load;
        // the URL is read from this system property when it is set, otherwise the built-in default
        // is used.
        requireView().findViewById<WebView>(R.id.webview).loadUrl(System.getProperty("clinic.accreditation.url", "https://clinic.example/mobile/accreditation.html"))


    }


}
