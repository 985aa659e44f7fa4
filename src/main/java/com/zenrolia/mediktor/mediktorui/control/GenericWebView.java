/*
 * A WebView with JavaScript enabled that decides where each clicked link goes. Market, mailto and
 * web links are handed to other apps through intents, and query flags such as app_terminoslegales,
 * app_stopsession and app_close drive app screens and dialogs. Anything unmatched loads in place.
 * An inner client reports page start and finish to an OnWebViewStateChangedListener, which
 * GenericWebViewControl uses to show its loader. Every constructor runs initWebView, which
 * installs that client, and changing the SSL flag swaps in a new client that inherits the current
 * listener.
 */
package com.zenrolia.mediktor.mediktorui.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenrolia.mediktor.lib.model.vo.FeedbackVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.activity.LegalTermsActivity;
import com.zenrolia.mediktor.mediktorui.utils.UIUtils;

/**
 * It manages the navigation between web pages. It intercepts all necessary inputs and launch another apps if necessary
 */
public class GenericWebView extends WebView {

    /**
     * The client currently installed through setWebViewClient; checkIsSSLErrors replaces it, so
     * any listener must be copied onto each new instance.
     */
    private GenericWebViewClient webViewClient;
    /**
     * Kept here as well as in the client so it survives when setIgnoreSSLErrors rebuilds the
     * client.
     */
    private OnWebViewStateChangedListener onWebViewStateChangedListener;
    private boolean ignoreSSLErrors;

    /**
     * Runs from every constructor after super; the flag is reset first, so the first client built
     * is a plain GenericWebViewClient whose listener stays null until one is set.
     */
    protected void initWebView() {
        ignoreSSLErrors = false;
        checkIsSSLErrors();
        getSettings().setJavaScriptEnabled(true);

    }
    public GenericWebView(Context context) {
        super(context);
        initWebView();
    }

    public GenericWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public GenericWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView();
    }

    public GenericWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        initWebView();
    }

    /**
     * Builds a fresh client matching ignoreSSLErrors, installs it on this view and hands it the
     * current listener, which is still null during construction.
     */
    protected void checkIsSSLErrors() {

        if (ignoreSSLErrors) {
            webViewClient = new IgnoreSSLErrorsWebViewClient();
        } else {
            webViewClient = new GenericWebViewClient();
        }
        this.setWebViewClient(webViewClient);
        webViewClient.setOnWebViewStateChangedListener(this.onWebViewStateChangedListener);


    }

    public boolean isIgnoreSSLErrors() {
        return ignoreSSLErrors;
    }

    /**
     * Rebuilds the client only when the value actually changes, so repeated calls with the same
     * value keep the existing client and its state.
     */
    public void setIgnoreSSLErrors(boolean ignoreSSLErrors) {
        if (this.ignoreSSLErrors != ignoreSSLErrors) {
            this.ignoreSSLErrors = ignoreSSLErrors;
            checkIsSSLErrors();
        }
    }

    public OnWebViewStateChangedListener getOnWebViewStateChangedListener() {
        return onWebViewStateChangedListener;
    }

    /**
     * Relies on webViewClient being non-null, which initWebView ensures once any constructor has
     * finished.
     */
    public void setOnWebViewStateChangedListener(OnWebViewStateChangedListener onWebViewStateChangedListener) {
        this.onWebViewStateChangedListener = onWebViewStateChangedListener;
        webViewClient.setOnWebViewStateChangedListener(this.onWebViewStateChangedListener);
    }

    /**
     * Chosen when ignoreSSLErrors is true; both overrides pass straight through to the inherited
     * implementations, so it behaves like the plain client.
     */
    private class IgnoreSSLErrorsWebViewClient extends GenericWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading( WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    }


    private class GenericWebViewClient extends WebViewClient {

        private OnWebViewStateChangedListener onWebViewStateChangedListener;

        public void showDialog() {}

        public void hideDialog() {}

        /**
         * Reports loading=true before calling super; showDialog is skipped when the app has no
         * current activity.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (this.onWebViewStateChangedListener != null) {
                this.onWebViewStateChangedListener.onPageStateChanged(true);
            }
            super.onPageStarted(view, url, favicon);
            if (MediktorApp.getInstance().getCurrentActivity() == null) {
                return;
            }
            showDialog();
        }

        /**
         * Replaces the failed page with about:blank and shows an alert whose retry button calls
         * goBack on this view; hideDialog runs after the alert is shown, and the listener is not
         * called here.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            GenericWebView.this.loadUrl("about:blank");
            AlertDialog.Builder builder = new AlertDialog.Builder(GenericWebView.this.getContext());
            builder.setTitle(R.string.alert);
            builder.setMessage(R.string.error_web);
            builder.setPositiveButton(Utils.getText("reintentar"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GenericWebView.this.goBack();
                }
            });
            builder.show();
            hideDialog();
        }

        /**
         * Calls super first, then reports loading=false so GenericWebViewControl hides its overlay
         * and accepts touches again.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (this.onWebViewStateChangedListener != null) {
                this.onWebViewStateChangedListener.onPageStateChanged(false);
            }
            hideDialog();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest( WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            try {
                Uri uri = Uri.parse(url);
                // Uses startsWith, so any scheme beginning with market matches; the whole URL goes
                // to ACTION_VIEW for whichever app handles it.
                if (uri.getScheme().toLowerCase().startsWith("market")) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else if (uri.getScheme().toLowerCase().startsWith("mailto")) {
                    // EXTRA_EMAIL takes an array, so the single recipient is wrapped in a
                    // one-element array; for mailto:x?subject=Hi the array is {x} and the subject
                    // extra is Hi.
                    String[] addresses = new String[1];
                    // The recipient, subject and body are read from the mailto link.
                    MailTo mailTo = MailTo.parse(url);
                    addresses[0] = mailTo.getTo();
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_EMAIL, addresses);
                    intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
                    intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
                    GenericWebView.this.getContext().startActivity(Intent.createChooser(intent, Utils.getText("send_to")));
                    return true;
                }  else if (uri.getQueryParameter("app_terminoslegales") != null) {
                    //  Ir a T&C
                    Context ctx = MediktorApp.getInstance().getAppContext();
                    // The legal terms screen is started from the application context only when one
                    // is available; the message dialog is dismissed either way.
                    if (ctx != null) {
                        ctx.startActivity(new Intent(ctx, MediktorApp.getInstance().getExtendedClass(LegalTermsActivity.class))
                                .putExtra("nameTmk", "tmk406")
                                .putExtra("bodyTmk", MediktorApp.getInstance().getMediktorScreensConfig().getLegalTermsTextId()));
                    }
                    MediktorApp.getInstance().dismissMessageDialog();
                   return true;
                } else if (uri.getQueryParameter("app_feedback") != null) {
                    // This branch does not return, so a link carrying app_feedback still goes
                    // through the app_stopsession, app_close and http/https checks below.
                    FeedbackVO feedback = new FeedbackVO(MediktorApp.getInstance().getExternUserId(), null, "UNKNOWN_WORDS_ANDROID", "", "", "");
                    //TODO Falta entrar a enviar esta noticia
                }
                // Not exclusive: after the back press, app_close and the scheme checks still run,
                // so an http link with app_stopsession also reaches the deeplink or browser
                // branch.
                if (uri.getQueryParameter("app_stopsession") != null) {
                    MediktorApp.getInstance().getCurrentActivity().onBackPressed();
                }
                if (uri.getQueryParameter("app_close") != null) {
                    MediktorApp.getInstance().dismissMessageDialog();
                    return true;
                }
                // Any http or https link that gets this far is consumed here: deeplinks go to
                // MediktorApp.checkDeepLinking, others open outside through a chooser, and neither
                // is loaded in this view.
                if (uri.getScheme().toLowerCase().startsWith("http") || uri.getScheme().toLowerCase().startsWith("https")) {
                    if (UIUtils.uriIsDeeplink(uri)) {
                        MediktorApp.getInstance().checkDeepLinking(url);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        GenericWebView.this.getContext().startActivity(Intent.createChooser(intent, Utils.getText("openoutside")));
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        public OnWebViewStateChangedListener getOnWebViewStateChangedListener() {
            return onWebViewStateChangedListener;
        }

        public void setOnWebViewStateChangedListener(OnWebViewStateChangedListener onWebViewStateChangedListener) {
            this.onWebViewStateChangedListener = onWebViewStateChangedListener;
        }
    }

    /**
     * Receives true from onPageStarted and false from onPageFinished.
     */
    protected interface OnWebViewStateChangedListener {
        void onPageStateChanged(boolean loading);
    }

}
