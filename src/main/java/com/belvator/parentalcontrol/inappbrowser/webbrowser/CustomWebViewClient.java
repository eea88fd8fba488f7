package com.belvator.parentalcontrol.inappbrowser.webbrowser;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.belvator.parentalcontrol.R;
import com.belvator.parentalcontrol.inappbrowser.views.CustomWebView;

@SuppressLint("InflateParams")
public class CustomWebViewClient extends WebViewClient {
    private CustomWebView customWebBrowser;
    private Context context;

    public CustomWebViewClient(CustomWebView customWebBrowser) {
        this.customWebBrowser = customWebBrowser;
        this.context = customWebBrowser.getContext();
    }

    @Override
    public void onFormResubmission(WebView view, @NonNull Message dontResend, Message resend) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Automatic image loading is switched back on once the page completes, if it was off
        // during the load.
        if (!customWebBrowser.getSettings().getLoadsImagesAutomatically()) {
            customWebBrowser.getSettings().setLoadsImagesAutomatically(true);
        }

        // A null or empty title from WebView is replaced by the album_untitled string, so update
        // never gets an empty title from here.
        if (view.getTitle() != null && !view.getTitle().isEmpty()) {
            customWebBrowser.update(view.getTitle(), url);
        } else {
            customWebBrowser.update(context.getString(R.string.album_untitled), url);
        }

        // invalidate redraws directly and belongs on the UI thread, while postInvalidate queues
        // the redraw through the message loop; isForeground picks which one runs.
        if (customWebBrowser.isForeground()) {
            customWebBrowser.invalidate();
        } else {
            customWebBrowser.postInvalidate();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Same null or empty title fallback as in onPageFinished, applied before the view's own
        // onPageStarted hook runs.
        if (view.getTitle() != null && !view.getTitle().isEmpty()) {
            customWebBrowser.update(view.getTitle(), url);
        } else {
            customWebBrowser.update(context.getString(R.string.album_untitled), url);
        }

        // Runs after the title and URL update, so the view already holds the new URL when its hook
        // fires.
        customWebBrowser.onPageStarted(url);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, @NonNull HttpAuthHandler handler, String host, String realm) {
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        String message;
        // getPrimaryError reports a single error even when several apply, so only one explanation
        // is shown; any code not listed gets the default string.
        switch (error.getPrimaryError()) {
            case SslError.SSL_UNTRUSTED:
                message = context.getString(R.string.notification_error_ssl_untrusted);
                break;

            case SslError.SSL_EXPIRED:
                message = context.getString(R.string.notification_error_ssl_expired);
                break;

            case SslError.SSL_IDMISMATCH:
                message = context.getString(R.string.notification_error_ssl_id_mismatch);
                break;

            case SslError.SSL_NOTYETVALID:
                message = context.getString(R.string.notification_error_ssl_not_yet_valid);
                break;
            case SslError.SSL_DATE_INVALID:
                message = context.getString(R.string.notification_error_ssl_date_invalid);
                break;
            case SslError.SSL_INVALID:
                message = context.getString(R.string.notification_error_ssl_invalid);
                break;
            default:
                message = context.getString(R.string.notification_error_ssl_default);
                break;
        }
        // The continue-anyway text is appended to whichever message was chosen above.
        message += context.getString(R.string.notification_error_ssl_continue_anyway);
        builder.setTitle(context.getString(R.string.notification_error_ssl_title));
        builder.setMessage(message);
        // The load stays paused until a button is pressed; Continue calls proceed, which loads the
        // page despite the certificate error.
        builder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.proceed();
            }
        });
        // Cancel calls handler.cancel, which stops the load of the failing resource.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The default returns null, so WebView fetches every request itself.
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // mailto: links are consumed by returning true, so WebView never loads them; the current
        // page is reloaded instead.
        if (url.startsWith("mailto:")) {
            view.reload();
            return true;
        } else if (url.startsWith("intent://")) {
            // parseUri throws URISyntaxException on a malformed URL, and startActivity throws when
            // no activity matches; the catch below covers both, and both paths return true.
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                // no app takes the link: the web view cannot load it either
                return true;
            }
        }
        // All other URLs go to the default, which returns false and lets WebView load them.
        return super.shouldOverrideUrlLoading(view, url);
    }

}
