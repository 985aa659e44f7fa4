/*
 * Shows a session's summary html. The session comes from the "currentSession" json argument, the
 * "sessionId" argument, or both. Once the view exists it asks SessionBO for the html, and it fills
 * the page when processMessage receives the answer for that same session object. The options menu
 * adds a share entry. That entry downloads the session's PDF to the cache on a background thread,
 * then offers it through a chooser with a FileProvider uri.
 */
package com.zenrolia.mediktor.mediktorui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.zenrolia.mediktor.lib.GlobalConstants;
import com.zenrolia.mediktor.lib.business.SessionBO;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.control.GenericWebView;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageNotifyParams;

/**
 * The brief of a symptom check (the "sessionId" argument, or the whole "currentSession") as the
 * server writes it in html; the menu shares it as a PDF.
 */
public class SessionBriefFragment extends GenericFragment {

    /**
     * Built once from the arguments and kept across view recreations. processMessage compares each
     * incoming message against this exact instance.
     */
    protected SessionVO currentSession;
    protected GenericWebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first view creation reads the arguments. Later view creations reuse the same
        // session object, so the identity check in processMessage keeps matching.
        if (currentSession == null) {
            currentSession = new SessionVO();
            Bundle arguments = getArguments();
            if (arguments != null) {
                String json = arguments.getString("currentSession");
                if (json != null) {
                    currentSession = Utils.fromJson(json, SessionVO.class);
                }
                // A "sessionId" argument overrides the id of a session read from json, so either
                // argument alone is enough to identify the session.
                if (arguments.getString("sessionId") != null) {
                    currentSession.setSessionId(arguments.getString("sessionId"));
                }
            }
        }
        // Subscribes this fragment to bus messages about SessionVO objects. processMessage then
        // keeps only the one for this session.
        SessionVO.addSubscriberForClass(SessionVO.class, this);
        webView = new GenericWebView(inflater.getContext());
        return webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request goes out after the web view exists, so the answer always has a view to load
        // into.
        MediktorApp.getBO(SessionBO.class).doSessionInfoHtml(currentSession);
    }

    @Override
    public String getTitle() {
        return Utils.getText("session_brief");
    }

    @Override
    public void processMessage(RFMessageNotifyParams params, RFMessage message) {
        super.processMessage(params, message);
        // The comparison is by reference: only this session object counts, not an equal copy. The
        // page loads only for an error-free session-info-html notification.
        if (message.hasError() || message != currentSession
                || !WebServiceType.WEBSERVICE_SESSION_INFO_HTML.equals(params.getNotificationType())) {
            return;
        }
        if (webView != null && currentSession.getSessionInfoHtml() != null) {
            webView.loadDataWithBaseURL(null, currentSession.getSessionInfoHtml(), "text/html", "utf-8", null);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_session_brief, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_share_session_brief) {
            downloadPdf();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the brief as a PDF from the server into the cache, then shares it.
     */
    protected void downloadPdf() {
        final Context context = getContext();
        if (context == null || currentSession.getSessionId() == null) {
            return;
        }
        // The id is URL-encoded onto the download endpoint. The same id names the cache file, so a
        // second download for the session overwrites the first.
        final String url = GlobalConstants.WS_DOWNLOAD_SESSION_PDF_URL() + Uri.encode(currentSession.getSessionId());
        final File file = new File(context.getCacheDir(), "session_" + currentSession.getSessionId() + ".pdf");
        // Network and file work run on a new thread, because Android forbids network calls on the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                        while ((read = in.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        // The connection is closed whether the copy succeeds or fails.
                        connection.disconnect();
                    }
                    // Starting the chooser needs the main thread, so sharing is posted there once
                    // the whole file is written.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            compartirPdf(file);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure the partial file is removed and nothing is shared.
                    file.delete();
                }
            }
        }).start();
    }

    /**
     * Offers the PDF to the apps that can send it.
     */
    public void compartirPdf(File pdfFile) {
        Context context = getContext();
        if (context == null || pdfFile == null) {
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("application/pdf");
        // The file is passed as a content uri from the "<package>.fileprovider" authority, which
        // must be set up to serve the cache directory or getUriForFile throws. The read-grant flag
        // lets the receiving app open the file.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", pdfFile));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(share, Utils.getText("share")));
    }
}
