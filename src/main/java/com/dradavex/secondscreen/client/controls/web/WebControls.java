package com.dradavex.secondscreen.client.controls.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradavex.secondscreen.client.RpcMethod;
import com.dradavex.secondscreen.client.RpcTarget;
import com.dradavex.secondscreen.client.channel.RpcSender;
import com.dradavex.secondscreen.client.session.InternalSession;

import org.json.JSONObject;

/**
 * A host's controls as a web page. The page reaches the app through the JavaScript object SecondScreen:
 * SecondScreen.ready() once it is set up, and SecondScreen.send(message), which reaches the host as the invoke
 * "onMessageFromJs"(message) once a session listens. The host's invoke "messageToJs"(message) on the SDK message
 * channel calls the page's onMessageToJs(message).
 */
public class WebControls implements RpcTarget {

    private final WebView mWebView;
    private final RpcSender mSender;
    private final WebControlsDelegate mDelegate;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private InternalSession mSession;

    public WebControls(Context context, RpcSender sender, WebControlsDelegate delegate) {
        mSender = sender;
        mDelegate = delegate;
        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new Bridge(), "SecondScreen");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mDelegate.onWebControlsProgress(newProgress);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mDelegate.onWebControlsLoaded();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if(request.isForMainFrame()) {
                    mDelegate.onWebControlsLoadFailed();
                }
            }
        });
    }

    public void cleanUp() {
        mSession = null;
        mWebView.destroy();
    }

    public View getView() {
        return mWebView;
    }

    public void load(String url) {
        mWebView.loadUrl(url);
    }

    /** From the host (on the main thread): hands the message to the page. */
    @RpcMethod
    public void messageToJs(String message) {
        mWebView.evaluateJavascript("onMessageToJs(" + JSONObject.quote(message) + ")", null);
    }

    /** The session listens from now on: the page's messages go to the host. */
    public void onMessageToJs(InternalSession session) {
        mSession = session;
    }

    /** What the page calls (on a thread of the WebView's own). */
    private class Bridge {
        @JavascriptInterface
        public void ready() {
            mMainHandler.post(() -> mDelegate.onWebControlsReady());
        }

        @JavascriptInterface
        public void send(String message) {
            if(mSession != null) {
                mSender.sendInvoke("onMessageFromJs", message);
            }
        }
    }
}
