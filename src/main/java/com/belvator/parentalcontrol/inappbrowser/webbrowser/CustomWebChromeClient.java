/*
 * Forwards page load progress and page titles from WebView to the CustomWebView given at
 * construction, which receives them through its update overloads. Window closing and geolocation
 * prompts keep the default WebChromeClient behaviour, and window creation only reports whether the
 * request came from a user gesture.
 */
package com.belvator.parentalcontrol.inappbrowser.webbrowser;

import android.os.Message;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.belvator.parentalcontrol.inappbrowser.views.CustomWebView;

public class CustomWebChromeClient extends WebChromeClient {
    private CustomWebView customWebBrowser;

    public CustomWebChromeClient(CustomWebView customWebBrowser) {
        this.customWebBrowser = customWebBrowser;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // A window request without a user gesture returns false, so WebView declines it; with a
        // gesture this returns true and resultMsg is not used here.
        return isUserGesture;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // newProgress is WebView's 0 to 100 load value and is passed on unchanged.
        customWebBrowser.update(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // The title is paired with view.getUrl() as it stands when the title arrives, so the
        // CustomWebView gets both in one call.
        customWebBrowser.update(title, view.getUrl());
    }
}
